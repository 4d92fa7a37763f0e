/*
 * A social login module that starts AppleSignInActivity for a result and turns that result into
 * listener calls. login stores the listener and launches the activity with
 * AppleConstants.REQUEST_CODE. onActivityResult ignores other request codes and checks an MD5
 * signature built with the configured siak. It then reports success with code and clientID, a
 * cancel, or a failure.
 */
package vng.com.gtsdk.gtapplekit.social;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtapplekit.AppleConstants;
import vng.com.gtsdk.gtapplekit.AppleSignInActivity;
import vng.com.gtsdk.gtapplekit.R;

public class GTAppleSocial extends SocialModule {
    /**
     * Read from the "siak" key of the config JSON. optString returns an empty string when the key
     * is missing.
     */
    private String siak;
    /**
     * Replaced on each login call, so only the latest caller gets the result.
     */
    public SocialListener<HashMap<String, Object>> listener;

    public GTAppleSocial(Application application, JSONObject jsonObject) {
        this.siak = jsonObject.optString("siak");
    }

    @Override
    public void login(SocialListener<HashMap<String, Object>> listener) {
        this.listener = listener;
        // The result goes to this activity, so it reaches onActivityResult here only if that
        // activity passes it on.
        Activity activity = Utils.getActivity();
        Intent myIntent = new Intent(activity, AppleSignInActivity.class);
        activity.startActivityForResult(myIntent, AppleConstants.REQUEST_CODE);
    }

    @Override
    public void logout() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if (requestCode != AppleConstants.REQUEST_CODE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {

                String returnCode = uri.getQueryParameter(AppleConstants.RETURN_CODE);
                String appID = uri.getQueryParameter(AppleConstants.APP_ID);
                String session = uri.getQueryParameter(AppleConstants.SESSION);
                String userID = uri.getQueryParameter(AppleConstants.USER_ID);
                String loginType = uri.getQueryParameter(AppleConstants.LOGIN_TYPE);
                String ts = uri.getQueryParameter(AppleConstants.TIME_STAMP);
                String sig = uri.getQueryParameter(AppleConstants.SIG);
                // The expected signature is md5 of siak followed by success, appID, session,
                // userID, loginType and ts, with no separator. For example, siak "k", success "0",
                // appID "a", session "s", userID "u", loginType "t" and ts "9" give
                // md5("k0asut9"). A mismatch reports WRONG_SIG_APPLE_LOGIN_CODE and nothing else.
                String sigSuccess = siak + returnCode + appID + session + userID + loginType + ts;
                String clientSig = Utils.md5(sigSuccess);
                if (!sig.equals(clientSig)){
                    if (listener != null) {
                        String msg = ErrorCode.WRONG_SIG_APPLE_LOGIN_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.wrong_sig));
                        listener.onFail(msg);
                    }
                    return;
                }

                // Only code and clientID are passed on to the listener.
                String code = uri.getQueryParameter(AppleConstants.KEY_CODE);
                String clientID = uri.getQueryParameter(AppleConstants.KEY_CLIENT_ID);
                HashMap<String, Object> socialInfo = new HashMap<>();
                socialInfo.put(AppleConstants.KEY_CODE, code);
                socialInfo.put(AppleConstants.KEY_CLIENT_ID, clientID);
                if (listener != null) {
                    listener.onSuccess(socialInfo);
                }
            } else {
                // A RESULT_OK with no data URI is reported as a cancel.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (listener != null) {
                listener.onCancel();
            }
        } else if (resultCode == AppleConstants.RESULT_ERROR) {
            if (listener != null) {
                String msg = ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.networkErrorMessage));
                listener.onFail(msg);
            }


        }


    }

}
