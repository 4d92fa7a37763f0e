/*
 * Login handler for GGID authentication through a given AuthProvider that carries the provider's
 * token, email and social id into the resulting UserInfo. Its login wraps the caller's listener so
 * that the access token from the builder is passed to Utils.clearGoogleAccessToken on both success
 * and error, and the result is forwarded after that. The builder collects the provider, tokens,
 * email and social id, and the constructor copies them.
 */
package vng.com.gtsdk.gtggidkit.handler;

import vn.com.quadeno.gg.ggsigninsdk.GgSignInSDK;
import vn.com.quadeno.gg.ggsigninsdk.OAuthCompleteListener;
import vn.com.quadeno.gg.ggsigninsdk.ProviderAuthConfiguration;
import vn.com.quadeno.gg.ggsigninsdk.api.model.AuthenticationResult;
import vn.com.quadeno.gg.ggsigninsdk.social.AuthProvider;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.GGIDAuthInfo;
import vng.com.gtsdk.core.model.UserInfo;

public class GoogleGGIDLoginHandler extends AGGIDLoginHandler<ProviderAuthConfiguration, GoogleGGIDLoginHandler.GoogleGGIDLoginBuilder> {

    private AuthProvider authProvider;
    private String token;
    /**
     * Kept only so it can be cleared after authentication; it is never placed into UserInfo.
     */
    private String accessToken;
    private String email;
    private String socialId;

    protected GoogleGGIDLoginHandler(GoogleGGIDLoginBuilder builder) {
        super(builder);
        authProvider = builder.authProvider;
        token = builder.token;
        accessToken = builder.accessToken;
        email = builder.email;
        socialId = builder.socialId;
    }

    @Override
    protected UserInfo createUserInfo(GGIDAuthInfo ggAuthInfo) {
        UserInfo userInfo = super.createUserInfo(ggAuthInfo);
        // getProfile may replace this email when the profile carries a non-empty one.
        userInfo.email = email;
        userInfo.token = token;
        userInfo.socialId = socialId;
        return userInfo;
    }

    @Override
    public void login(final OAuthCompleteListener listener) {
        GgSignInSDK.INSTANCE.authenticate(authProvider, permission, configuration, new OAuthCompleteListener() {
            @Override
            public void onSuccess(AuthenticationResult authenticationResult) {
                // Cleared before forwarding on both paths, so the stored token is dropped whether
                // or not sign-in succeeded; the forwarded base listener then goes on to getProfile
                // or to the error report.
                Utils.clearGoogleAccessToken(accessToken);
                listener.onSuccess(authenticationResult);
            }

            @Override
            public void onError(String errorCode, String message) {
                Utils.clearGoogleAccessToken(accessToken);
                listener.onError(errorCode, message);
            }
        });
    }

    /**
     * Subclass setters return this builder type, so call them before the base setters, which
     * return the base builder type.
     */
    public static class GoogleGGIDLoginBuilder extends AGGIDLoginHandler.AGGLoginBuilder<ProviderAuthConfiguration, GoogleGGIDLoginHandler> {
        private AuthProvider authProvider;
        private String token;
        private String accessToken;
        private String email;
        private String socialId;

        public GoogleGGIDLoginBuilder setAuthProvider(AuthProvider authProvider) {
            this.authProvider = authProvider;
            return this;
        }

        public GoogleGGIDLoginBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        public GoogleGGIDLoginBuilder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public GoogleGGIDLoginBuilder setEmail(String email) {
            this.email = email;
            return this;
        }

        public GoogleGGIDLoginBuilder setSocialId(String socialId) {
            this.socialId = socialId;
            return this;
        }
    }
}
