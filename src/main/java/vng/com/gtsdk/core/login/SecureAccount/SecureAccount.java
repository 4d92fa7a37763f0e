/*
 * Runs the secure-account flow for a logged-in user. It shows a confirm dialog, first invalidates
 * any secure session stored earlier for the user's login type, then sends a signed init request.
 * Depending on how many channels come back, it opens a channel picker, opens one linking screen
 * directly, or cancels. It is also the LinkingListener for those screens, so linking success,
 * failure and cancel return here. mSecureAccountListener is set by linkAccount and receives
 * onSuccess or onCancel from most paths, so linkAccount must be the entry point. Retry taps share
 * one counter field.
 */
package vng.com.gtsdk.core.login.SecureAccount;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.LinkingListener;
import vng.com.gtsdk.core.login.LinkingViewController;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.SecureAccountInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;

public class SecureAccount implements LinkingListener {

    /**
     * Counts Retry taps for the lifetime of this object and is not reset in the shown code.
     * initSecureAccount is asked for the one-button failure dialog exactly when it reaches
     * MAXIMUM_COUNTER_TIMER, for example on the third Retry tap.
     */
    private int counter = 0;
    private final int MAXIMUM_COUNTER_TIMER = 3;
    private SecureAccountListener mSecureAccountListener;

    /**
     * Stores the listener before showing the dialog, because every later callback reports through
     * it. Ignore cancels at once; agree starts the init sequence.
     */
    public void linkAccount(final UserInfo userInfo, SecureAccountListener secureAccountListener) {
        String loginType = getLoginType(userInfo);
        String title =  Utils.getString(R.string.secureAccount);
        String message = Utils.getString(R.string.secureAccountInfoMessage, loginType);
        String btnPositive = Utils.getString(R.string.agree);

        mSecureAccountListener = secureAccountListener;
        showDialog(title, message, btnPositive, false, new ShowDialogListener() {
            @Override
            public void onPositiveCallback() {
                // The key is the login type key plus "_SecureAccount". The same key is written in
                // handleSuccess and removed after a successful invalidate or link.
                String secureLoginType = UserInfo.keyWithType(userInfo.type) + "_SecureAccount";
                final String secureSessionID = Utils.loadString(secureLoginType);
                // A leftover session ID from an earlier, unfinished attempt is invalidated first.
                // initSecureAccount runs in onFinish whatever the invalidate result, because
                // invalidateSecureAccount calls onFinish on success, on rejection and on network
                // failure.
                if (!TextUtils.isEmpty(secureSessionID)) {
                    invalidateSecureAccount(secureSessionID, userInfo, new InvalidateListener() {
                        @Override
                        public void onFinish() {
                            initSecureAccount(userInfo, false);
                        }
                    });
                }
                else {
                    initSecureAccount(userInfo, false);
                }
            }

            @Override
            public void onNegativeCallback() {
                mSecureAccountListener.onCancel();
            }
        });
    }

    /**
     * isOneButton only affects the network-failure dialog. A server rejection always gets the
     * one-button dialog, which offers no retry.
     */
    private void initSecureAccount(final UserInfo userInfo, final boolean isOneButton) {
        String loginType = getLoginType(userInfo);
        String loginTypeName = loginType.toLowerCase();
        String gameID = GTSDK.shared.gameInfo.gameID;
        String userID = userInfo.userId;
        String sessionID = userInfo.sessionId;
        String timestamp = System.currentTimeMillis()+"";
        String token = userInfo.oauthen;
        // The signature covers gameID, userID, sessionID, token (the user's oauthen) and timestamp
        // in that order.
        String sig = AI.jdwp(new String[]{
            gameID,
            userID,
            sessionID,
            token,
            timestamp
        });

        // If getLoginType finds no LoginInfo it returns "", so the path ends in "/init/" and
        // loginTypeName is sent empty.
        String url = Utils.getUserURL()+ "/api/login/secureAccount/init/" + loginTypeName;
        HashMap<String, String> params = new HashMap<>();
        params.put("loginTypeName", loginTypeName);
        params.put("sessionID", sessionID);
        params.put("userID", userID);
        params.put("gameID", gameID);
        params.put("token", token);
        params.put("timestamp", timestamp);
        params.put("sig", sig);
        params.put("ver", AI.prt("1.2.3"));

        Request.post(url, params, new RequestListener() {
            @Override
            public void success(JSONObject data) {
                int returnCode = data.optInt("returnCode");
                // Only returnCode 1 counts as success. A missing returnCode reads as 0 through
                // optInt and goes to the failure dialog.
                if (returnCode == 1) {
                    handleSuccess(data, userInfo);
                } else {
                    String message = data.optString("message");
                    handleFailed(userInfo, message, true);
                }
            }

            @Override
            public void fail(Error anError) {
                handleFailed(userInfo, anError.getMessage(), isOneButton);
            }
        });
    }

    /**
     * Asks the server to drop a secure session, then calls onFinish exactly once on each outcome.
     * The stored ID is removed only when the server answers returnCode 1, so after a rejection or
     * network failure the key keeps its value.
     */
    private void invalidateSecureAccount(String secureSessionId, final UserInfo userInfo, final InvalidateListener invalidateListener) {

        String userID = userInfo.userId;
        String gameID = GTSDK.shared.gameInfo.gameID;
        String timestamp = System.currentTimeMillis()+"";
        String sig = AI.jdwp(new String[]{
            gameID,
            secureSessionId,
            timestamp
        });

        String url = Utils.getUserURL()+ "/api/login/secureAccount/invalidate";
        HashMap<String, String> params = new HashMap<>();
        params.put("secureSessionID", secureSessionId);
        params.put("userID", userID);
        params.put("gameID", gameID);
        params.put("timestamp", timestamp);
        params.put("sig", sig);
        params.put("ver", AI.prt("1.2.3"));

        Request.post(url, params, new RequestListener() {
            @Override
            public void success(JSONObject data) {
                int returnCode = data.optInt("returnCode");
                if (returnCode == 1) {
                    String secureLoginType = UserInfo.keyWithType(userInfo.type) + "_SecureAccount";
                    Utils.removeString(secureLoginType);
                    invalidateListener.onFinish();
                } else {
                    String message = data.optString("message");
                    Log.d("GTSDK", message);
                    invalidateListener.onFinish();
                }
            }

            @Override
            public void fail(Error anError) {
                String message = anError.getMessage();
                Log.d("GTSDK", message);
                invalidateListener.onFinish();
            }
        });
    }

    /**
     * Parses "data" into SecureAccountInfo and saves the new secureSessionID before any screen
     * opens, so if the flow is abandoned a later linkAccount finds it and invalidates it first.
     */
    private void handleSuccess(JSONObject data, UserInfo userInfo) {

        if (data.has("data")) {

            JSONObject json = data.optJSONObject("data");
            if (json != null) {

                SecureAccountInfo secureAccountInfo = new Gson().fromJson(json.toString(), SecureAccountInfo.class);
                String secureSessionID = secureAccountInfo.secureSessionID;
                ArrayList<String> secureChannels = secureAccountInfo.secureChannels;
                String secureLoginType = UserInfo.keyWithType(userInfo.type) + "_SecureAccount";
                Utils.saveString(secureSessionID, secureLoginType);

                // More than one channel opens the picker. Exactly one opens its linking screen
                // directly. An empty list invalidates the new session and then cancels.
                if (secureChannels.size() > 1) {
                    GTSDK.shared.presentController(
                        new SecureAccountViewController(secureChannels,
                            secureSessionID,
                            userInfo,
                            SecureAccount.this)
                    );
                }
                else if (secureChannels.size() > 0) {
                    // A name that matches no SecureChannel becomes UNKNOWN.
                    String temp = secureChannels.get(0);
                    GTSDK.shared.presentController(
                        new LinkingViewController(userInfo, secureSessionID, SecureChannel.create(temp), SecureAccount.this)
                    );
                }
                else {
                    invalidateSecureAccount(secureSessionID, userInfo, new InvalidateListener() {
                        @Override
                        public void onFinish() {
                            mSecureAccountListener.onCancel();
                        }
                    });
                }
            }
            else {
                // A null or non-object "data" cancels without invalidating, since no session ID
                // was read or stored.
                mSecureAccountListener.onCancel();
            }
        }
        else {
            mSecureAccountListener.onCancel();
        }
    }

    /**
     * In two-button mode, Ignore triggers the negative callback and btnPositive triggers the
     * positive one. In one-button mode btnPositive is not used; the single OK button triggers the
     * negative callback, so onPositiveCallback can never fire there.
     */
    private void showDialog(String title, String message, String btnPositive, boolean isOneButton, final ShowDialogListener showDialogListener) {
        if (!isOneButton) {
            Utils.showAlert(
                title,
                message,
                Utils.getString( R.string.ignore),
                new GTDialog.GTDialogAction() {
                    @Override
                    public void handle() {
                        showDialogListener.onNegativeCallback();
                    }
                },
                btnPositive,
                new GTDialog.GTDialogAction() {
                    @Override
                    public void handle() {
                        showDialogListener.onPositiveCallback();
                    }
                }
            );
        }
        else {
            Utils.showAlert(
                title,
                message,
                Utils.getString( R.string.ok),
                new GTDialog.GTDialogAction() {
                    @Override
                    public void handle() {
                        showDialogListener.onNegativeCallback();
                    }
                });
        }
    }

    /**
     * Retry increments counter and resends the init request. Dismissing the dialog cancels the
     * whole flow through the listener.
     */
    private void handleFailed(final UserInfo userInfo, String message, boolean isOneButton) {
        String title =  Utils.getString(R.string.notice);
        String btnPositive =  Utils.getString(R.string.retry);

        showDialog(title, message, btnPositive, isOneButton, new ShowDialogListener() {
            @Override
            public void onPositiveCallback() {
                counter += 1;
                initSecureAccount(userInfo, counter == MAXIMUM_COUNTER_TIMER);
            }

            @Override
            public void onNegativeCallback() {
                mSecureAccountListener.onCancel();
            }
        });
    }

    /**
     * Removes the stored session ID so a later linkAccount does not invalidate it. onSuccess is
     * only reported after the user taps OK.
     */
    @Override
    public void onLinkingSuccess(String secureSessionID, String secureLoginTypeName, final UserInfo userInfo) {
        Utils.showAlert(Utils.getString(R.string.secureAccountSuccessfullyMessage, secureLoginTypeName),
            R.string.ok,
            new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    String secureLoginType = UserInfo.keyWithType(userInfo.type)  + "_SecureAccount";
                    Utils.removeString(secureLoginType);

                    mSecureAccountListener.onSuccess();
                }
            });
    }

    @Override
    public void onLinkingFail(String returnCode, String message) {
        // An empty message falls back to the prefixed network error text. mSecureAccountListener
        // is not notified on this path.
        Utils.showAlert(TextUtils.isEmpty(message) ? ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.networkErrorMessage)) : message,
            R.string.ok,
            new GTDialog.GTDialogAction() {
                @Override
                public void handle() {

                }
            });
    }

    /**
     * Cancelling from a linking screen invalidates the session first and reports onCancel only
     * after that request finishes.
     */
    @Override
    public void onLinkingCancel(String secureSessionID, final UserInfo userInfo) {
        invalidateSecureAccount(secureSessionID, userInfo, new InvalidateListener() {
            @Override
            public void onFinish() {
                mSecureAccountListener.onCancel();
            }
        });
    }

    private interface InvalidateListener {
        void onFinish();
    }

    /**
     * Returns the display name of the LoginInfo for the user's type, or "" when none is found. It
     * feeds the dialog text and the init URL.
     */
    private String getLoginType(UserInfo userInfo) {
        String result = "";
        String loginType = UserInfo.stringType(userInfo.type);
        LoginInfo loginInfo = Utils.getLoginInfo(loginType);
        if (loginInfo != null) {
            result = loginInfo.name;
        }
        return  result;
    }

    private interface ShowDialogListener {
        void onPositiveCallback();
        void onNegativeCallback();
    }
}
