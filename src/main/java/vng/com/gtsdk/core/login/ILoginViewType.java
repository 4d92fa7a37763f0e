/*
 * How a login was entered: automatically, directly with one channel, or through the login form.
 */
package vng.com.gtsdk.core.login;

public interface ILoginViewType {
}
