/*
 * Signs in through Facebook and then continues in the shared flow of GGIDPlatformLoginAdapter.
 * Because isUseSocial returns true, the base create first runs the Facebook social module with
 * loginSocialListener. On success, a Graph API me request fetches id, name, token_for_business and
 * email. The id and tokenForBusiness are kept in fields and loginWithGGID is called, which asks
 * createLoginBuilder for a builder made from the current access token and those fields. Failures
 * and cancels report to the listener and log out both the saved type 1 user and the social module.
 */
package vng.com.gtsdk.login.adapter;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.gg.ggsigninsdk.ProviderAuthConfiguration;
import vn.com.quadeno.gg.ggsigninsdk.social.facebook.FacebookAuthProvider;
import vn.com.quadeno.gg.ggsigninsdk.social.facebook.FacebookCredential;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;
import vng.com.gtsdk.gtggidkit.handler.FacebookGGIDLoginHandler;

public class FacebookLoginAdapter extends GGIDPlatformLoginAdapter<GTFacebookSocial, ProviderAuthConfiguration, FacebookGGIDLoginHandler, FacebookGGIDLoginHandler.FacebookGGIDLoginBuilder> {
    /**
     * Set by requestCreateUser from the Graph response and read by createLoginBuilder, so they
     * must be set before loginWithGGID runs.
     */
    private String tokenForBusiness;
    private String socialId;

    @Override
    protected int loginType() {
        return 1;
    }

    /**
     * Returns an empty string instead of null when there is no current AccessToken, so callers
     * test for empty text.
     */
    protected String getFbToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            return accessToken.getToken();
        }
        return "";
    }

    @Override
    protected boolean isUseSocial() {
        return true;
    }

    @Override
    protected Class<FacebookGGIDLoginHandler> loginClass() {
        return FacebookGGIDLoginHandler.class;
    }

    @Override
    protected ProviderAuthConfiguration getAuthConfiguration() {
        return new ProviderAuthConfiguration();
    }

    /**
     * Returning null makes loginWithGGID report a network error, or close the SDK when there is no
     * listener, instead of authenticating. The same token goes into both the FacebookCredential
     * and the builder's token field.
     */
    @Override
    protected FacebookGGIDLoginHandler.FacebookGGIDLoginBuilder createLoginBuilder() {
        String fbToken = getFbToken();
        if (Utils.isTextEmpty(fbToken)) {
            return null;
        }

        FacebookAuthProvider facebookAuthProvider = new FacebookAuthProvider();
        FacebookCredential facebookCredential = new FacebookCredential(fbToken);
        facebookAuthProvider.setCredential(facebookCredential);

        return new FacebookGGIDLoginHandler.FacebookGGIDLoginBuilder().
                setAuthProvider(facebookAuthProvider)
                .setToken(fbToken)
                .setTokenForBusiness(tokenForBusiness)
                .setSocialId(socialId);

    }

    @Override
    protected Class<?> moduleClass() {
        return GTFacebookSocial.class;
    }

    @Override
    protected SocialListener<HashMap<String, Object>> loginSocialListener() {
        return new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(final HashMap<String, Object> result) {

                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (object != null) {
                                    try {
                                        // The token passed on is read from the result under
                                        // "token" and cast to AccessToken, while the Graph request
                                        // itself uses AccessToken.getCurrentAccessToken.
                                        String token = ((AccessToken) result.get("token")).getToken();
                                        // getString throws JSONException when id, name or
                                        // token_for_business is absent, which sends the flow to
                                        // the catch block; email uses optString with "" as the
                                        // default, so a missing email does not fail.
                                        String id = object.getString("id");
                                        String name = object.getString("name");
                                        String tokenForBusiness = object.getString("token_for_business");
                                        String email = object.optString("email", "");
                                        requestCreateUser(id, email, name, tokenForBusiness, token);

                                    } catch (JSONException e) {
                                        executeLoginFailListener(listener, new Error("Get facebook token for business fail"));
                                        handleLogout();
                                    }
                                } else {
                                    executeLoginFailListener(listener, new Error("Get facebook token for business fail"));
                                    handleLogout();
                                }
                            }
                        }
                );
                Bundle parameters = new Bundle();
                // The fields parameter names the values read in onCompleted; a field left out here
                // would be absent from the reply and make getString throw.
                parameters.putString("fields", "token_for_business,id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onFail(String message) {

                // The HUD is hidden before the fail listener runs.
                GTSDK.shared.hideHud();
                executeLoginFailListener(listener, new Error(message));
                handleLogout();
            }

            @Override
            public void onCancel() {

                GTSDK.shared.hideHud();

                String message = ErrorCode.CANCEL_LOGIN_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.skipLoginMessage, UserInfo.stringTypeName(loginType())));

                executeLoginFailListener(listener, new Error(message));

                handleLogout();

            }
        };
    }

    @Override
    protected String msgNotSupport() {
        return "Facebook kit not found.";
    }

    /**
     * Stores id and tokenForBusiness for createLoginBuilder, then starts the platform
     * authentication.
     */
    private void requestCreateUser(String id, String email, String name, String tokenForBusiness, String token) {
        this.tokenForBusiness = tokenForBusiness;
        socialId = id;

        loginWithGGID();
    }

    /**
     * Logs out the saved type 1 user, if there is one, and the social module, if one was loaded,
     * after a failed or cancelled attempt.
     */
    private void handleLogout() {
        UserInfo userInfo = UserInfo.loadUserWithType(1);

        if (userInfo != null) {
            userInfo.logout();
        }

        if (socialModule != null) {
            socialModule.logout();
        }
    }

}
