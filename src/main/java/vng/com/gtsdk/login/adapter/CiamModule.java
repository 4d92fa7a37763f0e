/*
 * Wraps the AppAuth authorization-code flow for CIAM in a lazily created singleton. login fetches
 * the provider's discovery document, builds an authorization request for the configured client ID
 * and redirect URI, and launches it with RC_AUTH. The host must pass activity results to
 * onActivityResult, which exchanges the returned code for tokens and reports them to the listener
 * stored by the latest login call. logout sends an end-session request with the ID token kept in
 * authState, which only a completed login sets.
 */
package vng.com.gtsdk.login.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.EndSessionRequest;
import net.openid.appauth.EndSessionResponse;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenResponse;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;

public class CiamModule {
    /**
     * This is the Activity from the first getInstance call, and the AuthorizationService is built
     * on it.
     */
    private Activity rootActivity;
    private static CiamModule INSTANCE = null;
    private AuthorizationServiceConfiguration serviceConfig;
    private AuthorizationRequest.Builder authRequestBuilder;
    private AuthState authState;
    /**
     * Stays null when the client ID or redirect URL is empty, because the constructor returns
     * before parsing it.
     */
    private Uri redirectUri;

    /**
     * These request codes tell onActivityResult whether a result belongs to authorization or to
     * end-session.
     */
    private static final int RC_AUTH = 9589;
    private static final int RC_END_SESSION = 9590;

    private AuthorizationService authService;
    private CIAMModuleListener mListener;

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls ignore
     * their activity argument.
     */
    public static synchronized CiamModule getInstance(Activity activity) {
        if (INSTANCE == null) {
            INSTANCE = new CiamModule(activity);
        }
        return INSTANCE;
    }

    private CiamModule(Activity activity) {
        rootActivity = activity;
        // Each empty setting is only logged, and the constructor returns without parsing the
        // redirect URL.
        if (TextUtils.isEmpty(GTSDK.shared.gameInfo.ciamClientId)) {
            Utils.printLog("ciamClientId is empty");
            return;
        }
        if (TextUtils.isEmpty(GTSDK.shared.gameInfo.ciamRedirectUrl)) {
            Utils.printLog("ciamRedirectUrl is empty");
            return;
        }
        redirectUri = Uri.parse(GTSDK.shared.gameInfo.ciamRedirectUrl);
    }

    public void login(final Activity activity, final CIAMModuleListener listener) {
        // Replaces the listener from any earlier call, so only the latest caller gets the outcome
        // from onActivityResult.
        mListener = listener;

        // Discovery is fetched asynchronously on every login, and the callback runs when the fetch
        // completes or fails.
        AuthorizationServiceConfiguration.fetchFromUrl(
                Uri.parse("https://auth.example:443/oauth2/token/.well-known/openid-configuration"),
                new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                    @Override
                    public void onFetchConfigurationCompleted(AuthorizationServiceConfiguration config, AuthorizationException ex) {
                        // A failed fetch gives a null config, which leads to the
                        // connection-failure branch below.
                        serviceConfig = config;
                        if (serviceConfig != null) {
                            // Without a client ID or redirect URL there is no request to build,
                            // which the not-supported branch below reports.
                            authRequestBuilder = redirectUri == null || Utils.isTextEmpty(GTSDK.shared.gameInfo.ciamClientId) ? null : new AuthorizationRequest.Builder(
                                    serviceConfig,
                                    GTSDK.shared.gameInfo.ciamClientId,
                                    ResponseTypeValues.CODE,
                                    redirectUri);

                            authState = new AuthState(serviceConfig);
                            // A new AuthorizationService is created after each successful
                            // discovery and replaces any earlier one, which is disposed of.
                            // onActivityResult later uses it for the token exchange.
                            if (authService != null) authService.dispose();
                            authService = new AuthorizationService(rootActivity);

                            if (authRequestBuilder != null) {
                                AuthorizationRequest authRequest = authRequestBuilder
                                        .setScope("openid email profile")
                                        .build();
                                Intent authIntent = authService.getAuthorizationRequestIntent(authRequest);
                                // The result returns to the activity with RC_AUTH, and the host
                                // must forward it to this class's onActivityResult.
                                activity.startActivityForResult(authIntent, RC_AUTH);
                            } else {
                                String message = "Sample ID is not supported";
                                Utils.printLog(message);
                                listener.onFailed(message);
                            }
                        } else {
                            String message = "Can\u2019t connect to Sample ID";
                            Utils.printLog(message);
                            listener.onFailed(message);
                        }
                    }
                });
    }

    public void logout(Activity activity) {
        // serviceConfig is set only by a completed discovery, so logout before any login just logs
        // a message.
        if (serviceConfig != null) {
            EndSessionRequest.Builder endSessionRequestBuilder = new EndSessionRequest.Builder(serviceConfig)
                    .setIdTokenHint(authState.getIdToken())
                    .setPostLogoutRedirectUri(redirectUri);
            EndSessionRequest endSessionRequest = endSessionRequestBuilder.build();
            Intent endSessionIntent = authService.getEndSessionRequestIntent(endSessionRequest);
            activity.startActivityForResult(endSessionIntent, RC_END_SESSION);
        } else {
            String message = "CIAM channel is not supported";
            Utils.printLog(message);
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.printLog("onActivityResult " + requestCode + " | " + RC_AUTH);

        if (requestCode == RC_AUTH) {
            // A null response means authorization was cancelled or failed. It is reported as a
            // login cancel with the skip message for type 9.
            AuthorizationResponse resp = AuthorizationResponse.fromIntent(data);

            if (resp != null) {
                // Exchanges the authorization code for tokens, using the service created in login.
                authService.performTokenRequest(
                        resp.createTokenExchangeRequest(),
                        new AuthorizationService.TokenResponseCallback() {
                            @Override
                            public void onTokenRequestCompleted(TokenResponse tokenResp,
                                                                AuthorizationException ex) {
                                if (tokenResp != null) {
                                    // Keeps the tokens in authState so that logout can send the ID
                                    // token hint.
                                    authState.update(tokenResp, ex);
                                    Utils.printLog("token received");
                                    Utils.printLog("token expired: " + tokenResp.accessTokenExpirationTime);
                                    mListener.onSuccess(tokenResp);
                                } else {
                                    Utils.printLog("Authorization flow failed: " + ex.getMessage());
                                    mListener.onFailed(ex.getMessage());
                                }
                            }
                        });

            } else {
                Utils.printLog("Authorization resp: null");
                mListener.onFailed(ErrorCode.CANCEL_LOGIN_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.skipLoginMessage, UserInfo.stringTypeName(loginType()))));
            }
        } else if (requestCode == RC_END_SESSION) {
            EndSessionResponse resp = EndSessionResponse.fromIntent(data);
            AuthorizationException.fromIntent(data);

            if (resp != null) {
                Log.d("DEMODEMO", resp.getState());
            } else {
                Log.d("DEMODEMO", "resp is null");
            }
        }
    }

    /**
     * Returns the same value as CiamLoginAdapter.loginType, so the cancel message names the same
     * login type.
     */
    private int loginType() {
        return 9;
    }
    public interface CIAMModuleListener {
        void onSuccess(TokenResponse token);
        void onFailed(String message);
    }
}
