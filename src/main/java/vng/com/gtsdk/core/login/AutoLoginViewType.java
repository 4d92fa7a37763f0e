/*
 * A login entered through GTLoginManager.autoLogin.
 */
package vng.com.gtsdk.core.login;

public class AutoLoginViewType implements ILoginViewType {
}
