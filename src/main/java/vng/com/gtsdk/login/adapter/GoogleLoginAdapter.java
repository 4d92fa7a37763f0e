/*
 * Plugs Google sign-in into the GGID login flow. It tells the parent adapter which social module,
 * handler class and configuration to use, and builds the login request from the Google data the
 * social module holds. When the social step succeeds, loginSocialListener hands off to
 * loginWithGGID; on failure or cancel it hides the HUD and reports an Error to the stored
 * listener. updateSession instead refreshes the Google account and passes the new oauth code to
 * the default GGIDPlatform instance.
 */
package vng.com.gtsdk.login.adapter;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;

import vn.com.quadeno.gg.ggsigninsdk.ProviderAuthConfiguration;
import vn.com.quadeno.gg.ggsigninsdk.social.google.GoogleAuthProvider;
import vn.com.quadeno.gg.ggsigninsdk.social.google.GoogleCredential;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.gtggidkit.handler.GoogleGGIDLoginHandler;
import vng.com.gtsdk.gtggidkit.social.GGIDPlatform;
import vng.com.gtsdk.gtgooglekit.social.GTGoogleSocial;
import vng.com.gtsdk.gtgooglekit.social.GoogleHandleResultCallback;

/**
 * Adapter supporting Google for GTSDK login
 */

public class GoogleLoginAdapter extends GGIDPlatformLoginAdapter<GTGoogleSocial, ProviderAuthConfiguration, GoogleGGIDLoginHandler, GoogleGGIDLoginHandler.GoogleGGIDLoginBuilder> {

    @Override
    protected int loginType() {
        return 3;
    }

    @Override
    protected ProviderAuthConfiguration getAuthConfiguration() {
        return new ProviderAuthConfiguration();
    }

    @Override
    protected GoogleGGIDLoginHandler.GoogleGGIDLoginBuilder createLoginBuilder() {
        // The values start empty, so a missing module or gInfo leaves accessToken empty and the
        // check below returns null rather than a builder filled with nulls.
        String accessToken = "";
        String oauthCode = "";
        String userID = "";
        String email = "";
        if (socialModule != null && socialModule.gInfo != null) {
            accessToken = socialModule.gInfo.accessToken;
            oauthCode = socialModule.gInfo.oauthCode;
            userID = socialModule.gInfo.userID;
            email = socialModule.gInfo.email;
        }

        // No builder is made without an access token. oauthCode, userID and email are not checked,
        // so they can still pass through empty.
        if (Utils.isTextEmpty(accessToken)) return null;

        GoogleAuthProvider googleAuthProvider = new GoogleAuthProvider();
        // The access token becomes the auth provider's credential, while the oauth code is sent
        // separately as the builder's token.
        googleAuthProvider.setCredential(new GoogleCredential(accessToken));

        return new GoogleGGIDLoginHandler
                .GoogleGGIDLoginBuilder()
                .setToken(oauthCode)
                .setEmail(email)
                .setAccessToken(accessToken)
                .setSocialId(userID)
                .setAuthProvider(googleAuthProvider);
    }

    @Override
    protected boolean isUseSocial() {
        return true;
    }

    @Override
    protected Class<GoogleGGIDLoginHandler> loginClass() {
        return GoogleGGIDLoginHandler.class;
    }

    @Override
    protected Class<?> moduleClass() {
        return GTGoogleSocial.class;
    }

    @Override
    protected SocialListener<HashMap<String, Object>> loginSocialListener() {
        return new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> data) {
                loginWithGGID();
            }

            @Override
            public void onFail(String message) {
                GTSDK.shared.hideHud();
                executeLoginFailListener(listener, new Error(message));
            }

            @Override
            public void onCancel() {
                GTSDK.shared.hideHud();

                // The cancel text uses the name UserInfo.stringTypeName gives for this adapter's
                // loginType(), prefixed with the cancel-login error code.
                String text = Utils.getString(R.string.skipLoginMessage, UserInfo.stringTypeName(loginType()));
                String message = ErrorCode.CANCEL_LOGIN_CODE.getErrorCodeWithPrefix(text);
                executeLoginFailListener(listener, new Error(message));
            }
        };
    }

    // MARK: public methods
    @Override
    public void updateSession(final UserInfo user, final LoginListener listener) {
        if (socialModule != null) {
            GTSDK.shared.showHub();
            // The account last signed in on the current activity goes to getGoogleAccount, and
            // each of its callbacks hides the HUD shown just above.
            GoogleSignInAccount account = socialModule.getLastSignedInAccount(Utils.getActivity());
            socialModule.getGoogleAccount(account, true, new GoogleHandleResultCallback() {
                @Override
                public void onSuccess(GTGoogleSocial.GoogleUserInfo userInfo) {
                    GTSDK.shared.hideHud();
                    // Only the token changes: the fresh oauth code is written into the caller's
                    // UserInfo before the default GGIDPlatform instance updates the session with
                    // it.
                    user.token = userInfo.oauthCode;
                    GGIDPlatform.getInstance().updateSession(user, listener);
                }

                @Override
                public void onCancel() {
                    GTSDK.shared.hideHud();
                    // This path uses the Google kit's own string resource and the silent-cancel
                    // code, unlike the cancel path in loginSocialListener.
                    String text = Utils.getString(vng.com.gtsdk.gtgooglekit.R.string.google_cancel);
                    String message = ErrorCode.SILENT_GOOGLE_CANCEL_CODE.getErrorCodeWithPrefix(text);
                    executeLoginFailListener(listener, new Error(message));
                }

                @Override
                public void onFailed(String message) {
                    GTSDK.shared.hideHud();
                    executeLoginFailListener(listener, new Error(message));
                }
            });
        } else {
            // With no module yet, one is created and the method calls itself. The recursion ends
            // only once createSocialModule(false) has assigned socialModule.
            createSocialModule(false);
            updateSession(user, listener);
        }
    }
}
