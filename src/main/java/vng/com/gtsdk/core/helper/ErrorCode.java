/*
 * Maps SDK error conditions to either a numeric code or a server error string, and builds a
 * user-facing message with a short code tag. Numeric entries use the int constructor and carry no
 * message resource. String entries set errorCode to -1 and keep the server string plus a message
 * resource. toErrorCode resolves a server string by linear search and falls back to UNKOWN, whose
 * errorCodeStr is overwritten with the unmatched input. getErrorCodeWithPrefix then shows either
 * the number or the first 8 hex digits of the SHA-1 of the string code.
 */
package vng.com.gtsdk.core.helper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import vng.com.gtsdk.R;

public enum ErrorCode {

    /**
     * UNKOWN is one shared constant: every miss in toErrorCode rewrites its errorCodeStr, so its
     * tag reflects the most recent unmatched string.
     */
    UNKOWN("-1", R.string.something_went_wrong),
    NETWORK_ERROR_CODE(9000),

    /**
     * The format of data is wrong
     */
    WRONG_DATA_CODE(9001),

    /**
     * User cancel login
     */
    CANCEL_LOGIN_CODE(9002),
    /**
     * Signature of apple login is wrong data
     */
    WRONG_SIG_APPLE_LOGIN_CODE(9003),
    SILENT_GOOGLE_CANCEL_CODE(9004),

    ITEM_NOT_FOUND_CHECK_ITEM_FROM_STORE_CODE(9006),
    ITEM_NOT_FOUND_PURCHASE_ITEM_FROM_STORE_CODE(9007),
    ITEM_IS_VERIFYING_CODE(9008),
    PAYMENT_CANCEL_CODE(9009),
    NOT_SIGN_IN_GOOGLE_PLAY_CODE(9010),
    NOT_REGISTER_ITEM_CODE(9011),
    HAS_SUBSCRIPTION_CODE(9012),
    PRODUCT_IS_PENDING_CODE(9013),
    PURCHASE_FAILED_WITH_BILLING_ERROR_CODE(9014),
    PURCHASE_FAILED_NOT_CONTAIN_PURCHASE_LIST_CODE(9015),

    EXPIRED_ACCESS_TOKEN("expired_access_token", R.string.session_expired),
    EXPIRED_REFRESH_TOKEN("expired_refresh_token", R.string.session_expired),
    INACTIVE_ACCESS_TOKEN("inactive_access_token", R.string.session_expired),
    INVALID_USER_CREDENTIALS("invalid_user_credentials", R.string.login_failed),
    INVALID_GRANT("invalid_grant", R.string.ggidLoginInvalid),
    /**
     * -1 is passed to Utils.getString like any other resource id; an exception there is swallowed
     * and the caller's default message is kept.
     */
    USER_CANCEL("cancel", -1),
    ;

    /**
     * -1 for string-coded entries; getErrorCodeWithPrefix uses this value to switch to hashing
     * errorCodeStr.
     */
    private final int errorCode;
    private final int errorMessageRes;

    /**
     * Not final because toErrorCode rewrites it on UNKOWN; null for numeric entries.
     */
    private String errorCodeStr;

    ErrorCode(int errorCode) {
        this.errorCode = errorCode;
        this.errorMessageRes = -1;
    }

    ErrorCode(String errorCode, int errorMessageRes) {
        this.errorCode = -1;
        this.errorCodeStr = errorCode;
        this.errorMessageRes = errorMessageRes;
    }

    public static ErrorCode toErrorCode(String errCode) {
        // errCode must be non-null, since hashCode() is evaluated for the log arguments before
        // anything else.
        Log.e("ERROR-toError", String.format("%s-%d", errCode, errCode.hashCode()));
        ErrorCode[] codes = ErrorCode.values();
        for (ErrorCode temp : codes) {
            String codeStr = temp.errorCodeStr;
            // Numeric entries have a null errorCodeStr and are skipped, so only string entries can
            // match; the comparison is case-sensitive.
            if (codeStr != null && codeStr.equals(errCode)) {
                return temp;
            }
        }
        UNKOWN.errorCodeStr = errCode;
        return UNKOWN;
    }

    public String getErrorCodeWithPrefix(String defaultMsgStr) {
        // With no resource text, NETWORK_ERROR_CODE and default "Oops" gives "Oops [sk-9000]".
        String PREFIX ="%s [sk-%s]";

        String temp = "";
        try {
            temp = Utils.getString(errorMessageRes);
        } catch (Exception e) {
        }

        // Resource text wins; the caller's default is used only when the lookup throws or yields
        // empty text.
        if (!Utils.isTextEmpty(temp)) {
            defaultMsgStr = temp;
        }

        String code = String.valueOf(errorCode);
        // String codes are shown as at most 8 characters of the SHA-1 hex, so every string entry
        // gets a fixed-width tag instead of its raw text.
        if (errorCode == -1) {
            String tempCode = SHA1(errorCodeStr);
            code = tempCode.substring(0, Math.min(tempCode.length(), 8));
        }

        Log.e("ERROR-CODE", String.format("(%s-%s)-(%s-%s)", code, defaultMsgStr, errorCode, temp));

        return String.format(PREFIX, defaultMsgStr, code);
    }

    public String getErrorCodeWithPrefix(){
        return getErrorCodeWithPrefix("");
    }

    /**
     * Hashes the ISO-8859-1 bytes of text; on any failure it returns text unchanged, which the
     * caller then cuts to 8 characters.
     */
    private String SHA1(String text)
    {

        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] textBytes = text.getBytes("iso-8859-1");
            md.update(textBytes, 0, textBytes.length);
            byte[] sha1hash = md.digest();
            return convertToHex(sha1hash);
        }
        catch (NoSuchAlgorithmException e)
        {
            return text;
        }
        catch (UnsupportedEncodingException e)
        {
            return text;
        }
        catch (Exception e)
        {
            return text;
        }
    }

    /**
     * Emits two lowercase hex digits per byte, high nibble first: the loop body runs twice, first
     * with the high half, then with halfByte set to the low half. For example, byte 0x3C gives
     * "3c", and a 20-byte SHA-1 digest gives 40 characters.
     */
    private String convertToHex(byte[] data)
    {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data)
        {
            int halfByte = (aData >>> 4) & 0x0F;
            int twoHalf = 0;
            do {
                buf.append((0 <= halfByte) && (halfByte <= 9) ? (char) ('0' + halfByte) : (char) ('a' + (halfByte - 10)));
                halfByte = aData & 0x0F;
            } while ((twoHalf++) < 1);
        }
        return buf.toString();
    }
}
