/*
 * A login request a platform (IPlatform.authenticate) runs.
 */
package vng.com.gtsdk.platform;

public interface IPlatformLoginHandler {
}
