/*
 * A login entered directly with one channel (GTLoginManager.directLogin).
 */
package vng.com.gtsdk.core.login;

public class DirectLoginViewType implements ILoginViewType {
    private final int loginType;

    public DirectLoginViewType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }
}
