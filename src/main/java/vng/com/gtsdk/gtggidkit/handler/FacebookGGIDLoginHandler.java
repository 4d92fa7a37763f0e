/*
 * Login handler that authenticates through the GGID SDK with a given AuthProvider and carries
 * tokens already obtained from the provider into the resulting UserInfo. Its builder adds the
 * provider, token, business token and social id, and the constructor copies them. login passes the
 * provider, permissions and configuration straight to GgSignInSDK.authenticate. createUserInfo
 * then adds the stored values to the base UserInfo before the profile request runs.
 */
package vng.com.gtsdk.gtggidkit.handler;

import vn.com.quadeno.gg.ggsigninsdk.GgSignInSDK;
import vn.com.quadeno.gg.ggsigninsdk.OAuthCompleteListener;
import vn.com.quadeno.gg.ggsigninsdk.ProviderAuthConfiguration;
import vn.com.quadeno.gg.ggsigninsdk.social.AuthProvider;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.GGIDAuthInfo;
import vng.com.gtsdk.core.model.UserInfo;

public class FacebookGGIDLoginHandler extends AGGIDLoginHandler<ProviderAuthConfiguration, FacebookGGIDLoginHandler.FacebookGGIDLoginBuilder> {
    private AuthProvider authProvider;
    private String token;
    private String tokenForBusiness;
    private String socialId;

    protected FacebookGGIDLoginHandler(FacebookGGIDLoginBuilder builder) {
        super(builder);
        authProvider = builder.authProvider;
        token = builder.token;
        tokenForBusiness = builder.tokenForBusiness;
        socialId = builder.socialId;
        // Logs only whether a token is present, never the token itself.
        Utils.printLog("After with FBSDK, has token: " + !Utils.isTextEmpty(token));
    }

    @Override
    protected UserInfo createUserInfo(GGIDAuthInfo ggAuthInfo) {
        UserInfo userInfo = super.createUserInfo(ggAuthInfo);
        // These provider values are set before getProfile runs, so its fallbacks replace socialId
        // only when this one is empty, and replace oauthen only when token is empty or the text
        // "null".
        userInfo.token = token;
        userInfo.tokenForBusiness = tokenForBusiness;
        userInfo.socialId = socialId;
        return userInfo;
    }

    @Override
    public void login(OAuthCompleteListener listener) {
        GgSignInSDK.INSTANCE.authenticate(authProvider, permission, configuration, listener);
    }

    public static class FacebookGGIDLoginBuilder extends AGGIDLoginHandler.AGGLoginBuilder<ProviderAuthConfiguration, FacebookGGIDLoginHandler> {
        private AuthProvider authProvider;
        private String token;
        private String tokenForBusiness;
        private String socialId;

        public FacebookGGIDLoginBuilder setAuthProvider(AuthProvider authProvider) {
            this.authProvider = authProvider;
            return this;
        }

        public FacebookGGIDLoginBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        public FacebookGGIDLoginBuilder setTokenForBusiness(String tokenForBusiness) {
            this.tokenForBusiness = tokenForBusiness;
            return this;
        }

        public FacebookGGIDLoginBuilder setSocialId(String socialId) {
            this.socialId = socialId;
            return this;
        }
    }
}
