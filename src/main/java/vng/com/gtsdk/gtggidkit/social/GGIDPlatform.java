/*
 * Connects the shared platform interface to the GGID SDK: it initializes the SDK and its
 * analytics, starts handler logins, restores saved sessions and fills UserInfo from the GGID
 * profile. authenticate only calls the handler's login, whose success path ends in getProfile.
 * updateSession checks the stored access token, refreshes it when it is inactive and then calls
 * getProfile, logging out on any validation or refresh error. getProfile merges profile data and
 * fallbacks into the UserInfo, saves it and notifies whichever listeners are present.
 * validateGgAuthInfo stops both entry points when the access token is missing.
 */
package vng.com.gtsdk.gtggidkit.social;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import vn.com.quadeno.gg.ggsigninsdk.CheckAccessTokenListener;
import vn.com.quadeno.gg.ggsigninsdk.GgConfiguration;
import vn.com.quadeno.gg.ggsigninsdk.GgSDKOpenApi;
import vn.com.quadeno.gg.ggsigninsdk.GgSignInSDK;
import vn.com.quadeno.gg.ggsigninsdk.OAuthCompleteListener;
import vn.com.quadeno.gg.ggsigninsdk.analytics.GgAnalytics;
import vn.com.quadeno.gg.ggsigninsdk.api.model.AccessTokenValidationResult;
import vn.com.quadeno.gg.ggsigninsdk.api.model.AuthenticationResult;
import vn.com.quadeno.gg.ggsigninsdk.api.model.Profile;
import vn.com.quadeno.gg.ggsigninsdk.api.model.SocialLoginChannel;
import vn.com.quadeno.gg.ggsigninsdk.api.open.listener.GetProfileListener;
import vn.com.quadeno.gg.ggsigninsdk.error.GgSdkNotInitializedException;

import vng.com.gtsdk.core.enums.Store;
import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.GGIDAuthInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.gtggidkit.handler.AGGIDLoginHandler;
import vng.com.gtsdk.platform.IPlatform;

public class GGIDPlatform<T extends AGGIDLoginHandler> extends IPlatform<T> {

    /**
     * Private, so instances come only from inside the class; creating one initializes the SDK at
     * once.
     */
    private GGIDPlatform(Context context) {
        init(context);
    }

    public void init(Context context) {
        // The SDK is initialized before a default GgConfiguration is set on it, and analytics is
        // initialized with the same context.
        GgSignInSDK.INSTANCE.initialize(context);
        GgConfiguration ggConfiguration = new GgConfiguration();
        GgSignInSDK.INSTANCE.setConfiguration(ggConfiguration);
        GgAnalytics.INSTANCE.initialize(context);
    }

    @Override
    public void authenticate(T t) {
        Utils.printLog("GG - Login with " + t.getClass().getSimpleName());
        Utils.printStackTraces();
        // After logging, the handler's own listener drives the rest of the flow.
        t.login();
    }

    @Override
    public void updateSession(final UserInfo userInfo, final LoginListener loginListener) {
        Utils.printLog("GG - Update session with type: " + userInfo.type);
        // No social listener is passed, so a missing access token is reported only to
        // loginListener and nothing else runs.
        if (validateGgAuthInfo(userInfo, null, loginListener)) {
            GgSDKOpenApi.INSTANCE.validateAccessToken(userInfo.ggAuthInfo.accessToken, new CheckAccessTokenListener() {

                @Override
                public void onSuccess(AccessTokenValidationResult accessTokenValidationResult) {
                    // An inactive token triggers a refresh with the stored refresh token; an
                    // active one goes straight to getProfile with the stored tokens unchanged.
                    boolean isActiveToken = accessTokenValidationResult.getActive();
                    Utils.printLog("GG - Update session, accessTokenValidationResult.getActive(): " + isActiveToken);

                    // Expired access token: refresh it before fetching the profile
                    if (!isActiveToken) {
                        GgSDKOpenApi.INSTANCE.refreshToken(userInfo.ggAuthInfo.refreshToken, new OAuthCompleteListener() {
                            @Override
                            public void onSuccess(AuthenticationResult authenticationResult) {
                                Utils.printLog("GG - Update session, new accessToken received");

                                // Unlike the handler's login path, the sign-in method is taken
                                // from the refresh result whatever the login type.
                                GGIDAuthInfo authInfo = new GGIDAuthInfo(authenticationResult.getAccessToken(), authenticationResult.getTokenType(), authenticationResult.getRefreshToken(), authenticationResult.getSocialId(), authenticationResult.getSocialAccessToken(), authenticationResult.getSignInMethod());
                                // The new tokens replace ggAuthInfo on the same UserInfo before
                                // getProfile, which reads accessToken and tokenType from it.
                                userInfo.ggAuthInfo = authInfo;
                                getProfile(userInfo, loginListener);
                            }

                            @Override
                            public void onError(String errorCode, String message) {
                                // Logs out of the SDK before reporting, so a failed refresh ends
                                // the GGID session; loginListener must be non-null here because it
                                // is called directly.
                                logOut();
                                loginListener.onFail(new Error(ErrorCode.toErrorCode(errorCode).getErrorCodeWithPrefix(message)));
                            }
                        });
                    } else {
                        getProfile(userInfo, loginListener);
                    }
                }

                @Override
                public void onError(String errorCode, String message) {
                    logOut();
                    loginListener.onFail(new Error(ErrorCode.toErrorCode(errorCode).getErrorCodeWithPrefix(message)));
                }
            });
        }
    }

    /**
     * Overload used by session updates, with no social listener.
     */
    public void getProfile(final UserInfo info, final LoginListener listener) {
        getProfile(info, listener, null);
    }

    @Override
    public void getProfile(final UserInfo userInfo, final LoginListener loginListener, final SocialListener<HashMap<String, Object>> socialListener) {
        if (validateGgAuthInfo(userInfo, socialListener, loginListener)) {
            // The profile request is authenticated with the stored token type and access token.
            GgSignInSDK.INSTANCE.getProfile(userInfo.ggAuthInfo.tokenType, userInfo.ggAuthInfo.accessToken, new GetProfileListener() {
                @Override
                public void onSuccess(Profile profile) {
                    Utils.dismissLoading();
                    Utils.printLog("Get profile success with type: " + userInfo.type);

                    Utils.printLog("userId after getProfile: " + profile.getUserId());
                    userInfo.userId = profile.getUserId();
                    userInfo.displayName = profile.getDisplayName();
                    // oauthen starts from the provider token; if that is empty or the literal text
                    // "null", the GGID social access token is used instead.
                    userInfo.oauthen = userInfo.token;
                    Utils.printLog("Original oauthen present: " + !Utils.isTextEmpty(userInfo.oauthen));
                    Utils.printLog("GG oauthen present: " + !Utils.isTextEmpty(userInfo.ggAuthInfo.socialAccessToken));
                    if (Utils.isTextEmpty(userInfo.oauthen) || userInfo.oauthen.equals("null")) {
                        userInfo.oauthen = userInfo.ggAuthInfo.socialAccessToken;
                    }
                    // The GGID access token becomes the session id.
                    userInfo.sessionId = userInfo.ggAuthInfo.accessToken;
                    Utils.printLog("Original socialId: " + userInfo.socialId);
                    Utils.printLog("GG socialId: " + userInfo.ggAuthInfo.socialId);
                    // A social id already set by a provider handler is kept; only an empty one
                    // falls back to the GGID value.
                    if (Utils.isTextEmpty(userInfo.socialId)) {
                        userInfo.socialId = userInfo.ggAuthInfo.socialId;
                    }

                    // The profile email overrides only when it is non-empty, so a handler-supplied
                    // email survives an empty profile email.
                    if (!Utils.isTextEmpty(profile.getEmail())) {
                        userInfo.email = profile.getEmail();
                    }
                    // These flags and the store are set the same way for every login type, and the
                    // timestamp records this update in milliseconds.
                    userInfo.map = true;
                    userInfo.sdkCountry = profile.getCountryCode();
                    userInfo.secureAcnStatus = true;
                    userInfo.store = Store.GOOGLE;
                    userInfo.lastupdateSession = System.currentTimeMillis();

                    // Saved before any listener is notified.
                    userInfo.save();

                    Utils.printLog("UserInfo sessionId present: " + !Utils.isTextEmpty(userInfo.sessionId));
                    Utils.printLog("GG sessionId present: " + !Utils.isTextEmpty(userInfo.ggAuthInfo.accessToken));
                    Utils.printLog("UserInfo userId: " + userInfo.userId);

                    if (loginListener != null) {
                        loginListener.onSuccess(userInfo);
                    }

                    if (socialListener != null) {
                        // Social callers receive the UserInfo under the key USER_INFO in the
                        // result map.
                        HashMap<String, Object> result = new HashMap<>();
                        result.put("USER_INFO", userInfo);
                        socialListener.onSuccess(result);
                    }
                }

                @Override
                public void onError(String errorCode, String message) {
                    Utils.dismissLoading();
                    Utils.printLog("Get profile failed with type: " + userInfo.type);

                    // The same prefixed error message goes to each listener that is set.
                    if (loginListener != null) {
                        loginListener.onFail(new Error(ErrorCode.toErrorCode(errorCode).getErrorCodeWithPrefix(message)));
                    }

                    if (socialListener != null) {
                        socialListener.onFail(ErrorCode.toErrorCode(errorCode).getErrorCodeWithPrefix(message));
                    }
                }
            });
        }
    }

    /**
     * Returns true only when ggAuthInfo exists with a non-empty access token; otherwise it reports
     * an unknown-error message to the non-null listeners and returns false, and callers then do
     * nothing further.
     */
    private boolean validateGgAuthInfo(UserInfo userInfo, SocialListener socialListener, LoginListener loginListener) {
        if (userInfo.ggAuthInfo != null && !Utils.isTextEmpty(userInfo.ggAuthInfo.accessToken)) {
            return true;
        }
        String message = ErrorCode.UNKOWN.getErrorCodeWithPrefix();

        if (loginListener != null) {
            loginListener.onFail(new Error(message));
        }

        if (socialListener != null) {
            socialListener.onFail(message);
        }

        return false;
    }

    @Override
    public void logOut() {
        // If the SDK is not initialized, the exception's stack trace is printed and logOut returns
        // normally.
        try {
            GgSignInSDK.INSTANCE.logout();
        } catch (GgSdkNotInitializedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startNewSession(HashMap<String, String> metadata) {
        GgAnalytics.INSTANCE.startNewSession(metadata);
    }

    @Override
    public void setLocale(String locale) {
        GgSignInSDK.INSTANCE.setLanguage(locale);
    }

    @Override
    public void trackingEvent(String event, final HashMap<String, String> param) {
        GgAnalytics.INSTANCE.logEvent(event, param);
    }

    @Override
    public void setSupportedSocialChannel(ArrayList<ArrayList<String>> channel) {
        // Flattens the nested lists in order, keeping duplicates and dropping codes that map to
        // null; for example [["FB","XX"],["GG"]] yields FACEBOOK, GOOGLE.
        ArrayList<SocialLoginChannel> ggSocialLoginChannels = new ArrayList<>();
        for (ArrayList<String> ll: channel) {
            for (String sc : ll) {
                SocialLoginChannel temp = getGGSocialChannel(sc);
                if (temp != null) ggSocialLoginChannels.add(temp);
            }
        }
        GgSignInSDK.INSTANCE.setSupportedSocialLoginChannels(ggSocialLoginChannels.toArray(new SocialLoginChannel[0]));
    }

    private SocialLoginChannel getGGSocialChannel(String name) {
        // Maps the two-letter channel codes to SDK channels; any other string, including lowercase
        // codes, maps to null.
        switch (name) {
            case "FB": return SocialLoginChannel.FACEBOOK;
            case "GG": return SocialLoginChannel.GOOGLE;
            case "AP": return SocialLoginChannel.APPLE;
            case "ZM": return SocialLoginChannel.ZING;
            default: return null;
        }
    }
}
