/*
 * A login entered through the login form (GTLoginManager.showLogin).
 */
package vng.com.gtsdk.core.login;

public class ShowFormLoginViewType implements ILoginViewType {
}
