/*
 * Maps a channel name to its button ID, linking layout and ISecure implementation class. UNKNOWN
 * is the fallback, with OTHER_ID, layout -1 and no class.
 */
package vng.com.gtsdk.core.login.SecureAccount;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.login.LinkingEmail.EmailSecure;
import vng.com.gtsdk.core.login.LinkingZing.ZingSecure;

public enum SecureChannel {
    UNKNOWN("unknown",SecureChannelEnum.OTHER_ID.value(), -1 , null),
    EMAIL("email", SecureChannelEnum.EMAIL_ID.value(), R.layout.pass_linking_email_view_controller, EmailSecure.class),
    ZING("zing", SecureChannelEnum.ZING_ID.value(), R.layout.pass_linking_zing_view_controller, ZingSecure.class);

    SecureChannel(String name, int buttonID, int layoutID, Class<? extends ISecure> secure) {
        this.secure = secure;
        this.name = name;
        this.buttonID = buttonID;
        this.layoutID = layoutID;
    }

    public int buttonID;
    public int layoutID;
    public String name;
    public Class<? extends ISecure> secure;


    /**
     * Case-insensitive match on name in declaration order; the first hit wins. For example "ZING"
     * gives ZING, while a null or unmatched name gives UNKNOWN, because equalsIgnoreCase(null) is
     * false.
     */
    public static SecureChannel create(String name) {
        SecureChannel result = UNKNOWN;
        for (int i = 0; i < SecureChannel.values().length; i++) {
            SecureChannel tmp = SecureChannel.values()[i];
            if (tmp.name.equalsIgnoreCase(name)) {
                result = tmp;
                break;
            }
        }

        return result;
    }

    /**
     * Uses the same lookup but returns only buttonID, so an unmatched name such as "other" yields
     * SecureChannelEnum.OTHER_ID.value().
     */
    public static int getButtonID(String name) {
        SecureChannel result = UNKNOWN;
        for (int i = 0; i < SecureChannel.values().length; i++) {
            SecureChannel tmp = SecureChannel.values()[i];
            if (tmp.name.equalsIgnoreCase(name)) {
                result = tmp;
                break;
            }
        }

        return result.buttonID;
    }
}
