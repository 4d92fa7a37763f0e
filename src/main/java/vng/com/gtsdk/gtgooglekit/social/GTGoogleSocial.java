/*
 * Wraps Google Sign-In as a SocialModule. The constructor builds sign-in options and a
 * GoogleApiClient from the "googleClientId" param. login launches the sign-in intent on the
 * current activity, and onActivityResult turns the returned result into listener callbacks.
 * handleSignInResult and getGoogleAccount form a shared pipeline: an expired account triggers one
 * silent sign-in whose result re-enters the pipeline with the expiry check off, while a usable
 * account is copied into gInfo and completed with an access token fetched by email. The listener
 * stored by login is read later by onActivityResult, so login must come first; onStart and onStop
 * tie the client connection to the host lifecycle.
 */
package vng.com.gtsdk.gtgooglekit.social;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Defines;
import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.GetAccessTokenListener;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;

public class GTGoogleSocial extends SocialModule {
    /**
     * Holds the account fields collected by getGoogleAccount; oauthCode carries the ID token, and
     * accessToken is filled only after the token fetch by email succeeds.
     */
    public class GoogleUserInfo {
        public String userID;
        public String fullName;
        public String email;
        public String oauthCode;
        public String accessToken;
    }

    /**
     * Request code handed to startActivityForResult in login.
     */
    private static final int RC_SIGN_IN = 0;
    private GoogleApiClient apiClient;
    GoogleSignInOptions gso;
    private String clientID;
    /**
     * Stored by login and read by the onActivityResult callbacks; while it is null, every result
     * is dropped without a callback.
     */
    private SocialListener listener;

    private static final String GoogleAccessToken = "GTGoogleAssessToken";

    private static final String GoogleAuthCode = "GTGoogleAuthCode";

    /**
     * Last resolved account, written in getGoogleAccount and read by logout to decide whose token
     * to fetch and clear.
     */
    public GoogleUserInfo gInfo;

    public GTGoogleSocial(Application application, JSONObject params) {
        Utils.printLog("GG======== " + application.toString());
        Utils.printLog("GG======== " + Utils.getContext().toString());

        try {
            // A missing "googleClientId" throws here, before gso and apiClient are assigned, and
            // the exception goes to Utils.throwException.
            clientID = params.getString("googleClientId");

            // The same client ID is used for both the ID token and the server auth code request;
            // email is requested so getEmail has a value for the later token lookup.
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(clientID)
                    .requestServerAuthCode(clientID)
                    .requestEmail()
                    .build();

            apiClient = new GoogleApiClient.Builder(application.getApplicationContext())
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

        } catch (JSONException ex) {
            Utils.throwException(ex);
        }
    }

    @Override
    public void login(SocialListener listener) {
        GTSDK.shared.showHub();
        this.listener = listener;
        // Login
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);

        // The result comes back through the current activity
        Utils.getActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void logout() {

        // The locally stored token entry is removed first, whether or not any account was
        // resolved.
        Utils.removeString(GoogleAccessToken);

        // The token is fetched and cleared only when an earlier sign-in left an email in gInfo; a
        // failed fetch is ignored.
        if(this.gInfo != null && !Utils.isTextEmpty(this.gInfo.email)) {
            Utils.getGoogleAccessToken(gInfo.email, new GetAccessTokenListener() {
                @Override
                public void onSuccess(String accessToken) {
                    Utils.clearGoogleAccessToken(accessToken);
                }

                @Override
                public void onError() {

                }
            });
        }

        // Sign-out needs a connected client, so it runs from onConnected; both callbacks
        // unregister themselves, so each logout signs out at most once.
        apiClient.connect();
        apiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                apiClient.unregisterConnectionCallbacks(this);
                GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(Utils.getContext(), gso);
                googleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Utils.printLog("GG logout Success");
                    }
                });
            }

            @Override
            public void onConnectionSuspended(int i) {
                apiClient.unregisterConnectionCallbacks(this);
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        // A sign-in result goes through handleSignInResult with the expiry check on, so an
        // expired account gets exactly one silent retry.
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result != null) {
            this.handleSignInResult(result, true, new GoogleHandleResultCallback() {
                @Override
                public void onSuccess(GoogleUserInfo gUserInfo) {
                    if (listener != null) {
                        HashMap<String, Object> info = new HashMap<>();

                        // The listener receives the resolved account, the same object kept in
                        // gInfo, under USER_INFO.
                        info.put(Defines.USER_INFO, gUserInfo);
                        listener.onSuccess(info);
                    }
                }
                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
                @Override
                public void onFailed(String error) {
                    if (listener != null) {
                        listener.onFail(error);
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        apiClient.connect();
    }

    @Override
    public void onStop() {
        apiClient.disconnect();
    }

    /********* Helper *********/

    public void getGoogleAccount(GoogleSignInAccount account, boolean isCheckExpiredToken, GoogleHandleResultCallback callback) {
        // A null account is reported as the network error message rather than as a cancel.
        if (account != null) {
            boolean isExpired = account.isExpired();
            Utils.printLog("getIdToken " + (account.getIdToken() != null));
            Utils.printLog("isExpired: " + isExpired);
            // From onActivityResult, isCheckExpiredToken is true, so an expired account goes
            // to googleSilentLogin. That path re-enters with false, so a second expired
            // account is accepted instead of looping.
            if (isExpired && isCheckExpiredToken) {
                Utils.printLog("googleSilentLogin");
                googleSilentLogin(callback);
            } else {
                GoogleUserInfo googleInfo = new GoogleUserInfo();
                googleInfo.fullName = account.getDisplayName();
                googleInfo.email = account.getEmail();
                googleInfo.userID = account.getId();
                googleInfo.oauthCode = account.getIdToken();

                // gInfo is assigned before the token fetch, so logout can still find the email
                // even if the fetch fails.
                this.gInfo = googleInfo;
                Utils.getGoogleAccessToken(googleInfo.email, new GetAccessTokenListener() {
                    @Override
                    public void onSuccess(String accessToken) {
                        Utils.clearGoogleAccessToken(accessToken);
                        // The callback receives the same gInfo object that this class keeps.
                        gInfo.accessToken = accessToken;
                        callback.onSuccess(gInfo);
                    }

                    @Override
                    public void onError() {
                        callback.onFailed(Utils.getString(R.string.networkErrorMessage));
                    }
                });
            }
        } else {
            callback.onFailed(Utils.getString(R.string.networkErrorMessage));
        }
    }

    private void googleSilentLogin(final GoogleHandleResultCallback callback) {
        // The result may arrive later, so handling happens in the result callback, which passes
        // false to stop a second silent attempt.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(apiClient);
        opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
            @Override
            public void onResult(GoogleSignInResult googleSignInResult) {
                handleSignInResult(googleSignInResult, false, callback);
            }
        });
    }

    private void handleSignInResult(GoogleSignInResult result, boolean isCheckExpiredToken, GoogleHandleResultCallback callback) {
        // Success goes to getGoogleAccount; the status codes commented below map to onCancel or a
        // prefixed network error, and any other status passes its text to onFailed.
        if (result.isSuccess()) {
            getGoogleAccount(result.getSignInAccount(), isCheckExpiredToken, callback);

        } else if (result.getStatus().getStatusCode() == CommonStatusCodes.CANCELED
                || result.getStatus().getStatusCode() == 12501) {
            // Sign-in cancelled
            callback.onCancel();
        } else if (result.getStatus().getStatusCode() == CommonStatusCodes.NETWORK_ERROR) {
            // Network error
            String error = ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.networkErrorMessage));
            callback.onFailed(error);
        } else {
            callback.onFailed(result.getStatus().toString());
        }
    }

    /**
     * Returns whatever account GoogleSignIn has cached for the activity, without using apiClient.
     */
    public GoogleSignInAccount getLastSignedInAccount(Activity activity) {
        return GoogleSignIn.getLastSignedInAccount(activity);
    }
}
