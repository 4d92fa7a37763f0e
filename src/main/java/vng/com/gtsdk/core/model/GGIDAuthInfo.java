/*
 * The GGID platform's session for a logged-in user; stored inside UserInfo as Gson JSON.
 */
package vng.com.gtsdk.core.model;

import com.google.gson.Gson;

/**
 * The fields are public and can change after construction. toJson writes whatever they hold at the
 * time of the call.
 */
public class GGIDAuthInfo {
    public String accessToken;
    public String tokenType;
    public String refreshToken;
    public String socialId;
    public String socialAccessToken;
    public String signInMethod;

    public GGIDAuthInfo(String accessToken, String tokenType, String refreshToken, String socialId, String socialAccessToken, String signInMethod) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.refreshToken = refreshToken;
        this.socialId = socialId;
        this.socialAccessToken = socialAccessToken;
        this.signInMethod = signInMethod;
    }

    public String toJson() {
        // Gson names each key after its Java field, so renaming a field changes the stored JSON.
        // By default, null fields are left out.
        return new Gson().toJson(this);
    }
}
