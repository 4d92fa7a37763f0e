/*
 * A lazily created singleton for login state. It holds no fields of its own; every value is read
 * and written through Utils under a fixed key. Because of this, all instances would see the same
 * data, and values outlast the process as far as Utils storage does.
 */
package vng.com.gtsdk.core.helper;

public class AppStorage {
    private static AppStorage INSTANCE = null;

    private final String APP_OAUTH_CODE_CHANNEL = "APP_ZALO_SDK_OAUTH_CODE_CHANNEL";
    private final String APP_REFRESH_TOKEN_CHANNEL = "APP_ZALO_SDK_REFRESH_TOKEN_CHANNEL";
    private final String APP_OAUTH_CODE_VERIFIER = "APP_OAUTH_CODE_VERIFIER";
    private final String APP_OAUTH_CODE_CHALLENGE = "APP_OAUTH_CODE_CHALLENGE";
    private final String APP_LOGIN_CHANNEL_NAME = "APP_LOGIN_CHANNEL_NAME";
    private final String APP_IS_GUEST_CERT = "APP_IS_GUEST_CERT";

    /**
     * The method is synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AppStorage getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppStorage();
        }
        return INSTANCE;
    }

    public void setOAuthCode(String oauthCode) {
        Utils.saveString(oauthCode, APP_OAUTH_CODE_CHANNEL);
    }

    public String getOAuthCode() {
        return Utils.loadString(APP_OAUTH_CODE_CHANNEL);
    }

    public void setLoginChanelName(String loginChannelName) {
        Utils.saveString(loginChannelName, APP_LOGIN_CHANNEL_NAME);
    }

    public String getLoginChanelName() {
        return Utils.loadString(APP_LOGIN_CHANNEL_NAME);
    }

    public void setIsGuestCert(int isGuestCert) {
        Utils.saveInt(isGuestCert, APP_IS_GUEST_CERT);
    }

    public int getIsGuestCert() {
        return Utils.loadInt(APP_IS_GUEST_CERT);
    }

    public void setCodeVerifier(String codeVerifier) {
        Utils.saveString(codeVerifier, APP_OAUTH_CODE_VERIFIER);
    }

    public String getCodeVerifier() {
        return Utils.loadString(APP_OAUTH_CODE_VERIFIER);
    }

    public void setCodeChallenge(String codeChallenge) {
        Utils.saveString(codeChallenge, APP_OAUTH_CODE_CHALLENGE);
    }

    public String getCodeChallenge() {
        return Utils.loadString(APP_OAUTH_CODE_CHALLENGE);
    }

    /**
     * Writes empty strings and 0 instead of removing the keys. After this, the getters return
     * those values rather than whatever Utils gives for a key that was never saved.
     */
    public void clear() {
        setCodeVerifier("");
        setCodeChallenge("");
        setOAuthCode("");
        setLoginChanelName("");
        setIsGuestCert(0);
    }
}
