/*
 * View ids of the secure-account channel buttons (distinct, non-zero).
 */
package vng.com.gtsdk.core.login.SecureAccount;

public enum SecureChannelEnum {
    OTHER_ID(9100), EMAIL_ID(9101), ZING_ID(9102);

    private final int value;

    SecureChannelEnum(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
