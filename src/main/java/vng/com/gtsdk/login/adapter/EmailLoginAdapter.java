/*
 * Drives email account login, registration and session renewal against the user server. create
 * shows the email login screen, and the adapter passes itself to that screen's controller as its
 * listener. Each request builds a parameter map that includes a sig value over selected fields,
 * posts it, and branches on the numeric returnCode: 1 proceeds at once, 2 shows the server message
 * and proceeds only after the user taps OK, and any other code fails or shows an alert. A
 * successful register chains into updateSession, so a new account gets a game session before
 * success is reported.
 */
package vng.com.gtsdk.login.adapter;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.DirectLoginViewType;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.gtloginkit.R;
import vng.com.gtsdk.gtloginkit.ViewController.EmailLoginViewController;

/**
 * Login type 8 appears in loginType, in the type field of the records built by handleCreate and
 * handleRegister, and in the cancel message.
 */
public class EmailLoginAdapter extends LoginAdapter implements EmailLoginViewController.EmailLoginViewControllerListener  {
    @Override
    public void create(LoginListener listener) {
        super.create(listener);
        // The adapter is passed to the controller as its EmailLoginViewControllerListener.
        EmailLoginViewController emailLoginViewController = new EmailLoginViewController(this);

        GTSDK.shared.presentController(emailLoginViewController);
        GTSDK.shared.hideHud();
    }

    /**
     * Renews the game session for an existing email account by sending its userID, email and
     * token; on code 1 or 2, handleUpdate merges the reply into the same UserInfo object. Server
     * errors and network failures go to this.listener.onFail.
     */
    @Override
    public void updateSession(UserInfo info, LoginListener listener) {
        super.updateSession(info, listener);

        GTSDK.shared.showHub();
        String gameID = GTSDK.shared.gameInfo.gameID;
        final String userID = info.userId;

        final String email = info.email;
        String token = info.token;
        String deviceID = Utils.getDeviceID();
        String timestamp = Utils.getTimeStamp();
        // sig is derived from gameID, userID, email, token and timestamp in that order, and the
        // same timestamp string is also sent as its own parameter, so the two always match.
        String sig = AI.jdwp(new String[]{gameID, userID, email, token, timestamp});


        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("gameID", gameID);
        params.put("userID", userID);
        params.put("token", token);
        params.put("deviceID", deviceID);
        params.put("timestamp", timestamp);
        params.put("sig", sig);
        params.put("lang", Utils.getCsLanguage());
        // This endpoint takes the login country under the key country, while login sends it under
        // country_login.
        params.put("country", GTSDK.shared.gameInfo.country.country_login);
        params.put("ver", AI.prt("1.2.3"));

        String createURL = Utils.getUserURL()+"/api/login/createGameSession/email";

        Request.post(createURL, params, new RequestListener() {
            @Override
            public void success(final JSONObject object) {

                // A response with no returnCode reaches none of the branches below, so no listener
                // is called.
                if (object.has("returnCode")) {

                    String sReturnCode = object.optString("returnCode");
                    // Parsing as a double and then truncating maps both "1" and "1.0" to 1, and
                    // "2.9" to 2; a non-numeric value makes Double.parseDouble throw
                    // NumberFormatException.
                    int returnCode = (int)Double.parseDouble(sReturnCode);

                    if (returnCode == 1) {

                        handleUpdate(email, object, info);

                    } else if (returnCode == 2) {

                        // Code 2 ends like code 1, but handleUpdate only runs from the alert's OK
                        // action, so the listener hears nothing until the user dismisses the
                        // alert.
                        String mess = object.optString("message");

                        Utils.showAlert(mess, R.string.ok, new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {

                                handleUpdate(email, object, info);
                            }
                        });

                    } else {
                        // Any other code fails with the server message, or with an empty message
                        // when the response has none.
                        String mess = "";

                        if (object.has("message")) {
                            mess = object.optString("message");
                        }
                        Error error = new Error(mess);
                        EmailLoginAdapter.this.listener.onFail(error);
                    }
                }
            }

            @Override
            public void fail(Error error) {
                EmailLoginAdapter.this.listener.onFail(error);
            }
        });

    }

    /**
     * Updates the caller's UserInfo in place: userID, sessionID and map are replaced only when
     * present, so missing keys keep their earlier values. The email is saved under the key "Email"
     * before the data check, even when no data object follows. Without a data object, neither the
     * record nor the listener is touched.
     */
    private void handleUpdate(String email, JSONObject object, UserInfo userInfo) {

        Utils.saveString(email, "Email");

        if (object.has("data")) {

            JSONObject data = object.optJSONObject("data");

            if (data.has("userID")) {
                userInfo.userId = data.optString("userID");
            }

            if (data.has("sessionID")) {
                userInfo.sessionId = data.optString("sessionID");
            }

            if (data.has("map")) {
                String bMap = data.optString("map");
                // Boolean.parseBoolean yields true only for "true" in any letter case, so "1" or
                // "yes" become false.
                userInfo.map = Boolean.parseBoolean(bMap);
            }

            // The update time is set in milliseconds whenever data is present, whichever keys it
            // held.
            userInfo.lastupdateSession = System.currentTimeMillis();

            if (data.has("extInfo")) {
                JSONObject extInfo = data.optJSONObject("extInfo");
                ExtManager.shared.setInfo(extInfo);
            }

            // The record is stored before onSuccess is called.
            userInfo.save();

            listener.onSuccess(userInfo);
        }
    }

    /**
     * Authenticates with email and password. The password is hashed with Utils.md5, and that hash
     * is used both in sig and as the password parameter. Unlike updateSession, failures here only
     * show an alert, and the listener is called only on success.
     */
    @Override
    public void login(final String email, final String password) {
        GTSDK.shared.showHub();
        final String md5Password = Utils.md5(password);
        String gameID = GTSDK.shared.gameInfo.gameID;
        String timeStamp = Utils.getTimeStamp();
        String sig = AI.jdwp(new String[]{gameID, email, md5Password, timeStamp});

        HashMap<String, String> params = new HashMap<>();
        params.put("gameID", gameID);
        params.put("email", email);
        params.put("password", md5Password);
        params.put("timestamp", timeStamp);
        params.put("lang", Utils.getCsLanguage());
        // Here the country is sent under country_login.
        params.put("country_login", GTSDK.shared.gameInfo.country.country_login);
        params.put("deviceID", Utils.getDeviceID());
        params.put("sig", sig);
        params.put("ver", AI.prt("1.2.3"));

        String createURL = Utils.getUserURL()+"/api/login/auth/email";


        Request.post(createURL, params, new RequestListener() {
            @Override
            public void success(final JSONObject object) {

                if (object.has("returnCode")) {

                    String sReturnCode = object.optString("returnCode");
                    int returnCode = (int)Double.parseDouble(sReturnCode);

                    if (returnCode == 1) {

                        handleCreate(object, email);

                    } else if (returnCode == 2) {

                        String mess = object.optString("message");

                        Utils.showAlert(mess, R.string.ok, new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {

                                handleCreate(object, email);
                            }
                        });

                    } else if (object.has("message")){

                        String mess = object.optString("message");
                        Utils.showAlert(mess);
                    }
                }

                // hideHud runs after every branch, including code 2, where handleCreate is still
                // waiting on the alert.
                GTSDK.shared.hideHud();
            }

            @Override
            public void fail(Error error) {

                // A network failure shows its message to the user and is not passed to the
                // listener.
                Utils.showAlert(error.getMessage());

                GTSDK.shared.hideHud();
            }
        });
    }

    /**
     * Builds a new UserInfo from data: the token is copied into both token and oauthen, type is
     * fixed at 8, and the time, store and sdkCountry are filled in before the record is saved and
     * reported. optString returns an empty string for absent keys, so missing fields become ""
     * rather than null.
     */
    private void handleCreate(JSONObject object, String email) {

        if (object.has("data")) {

            Utils.saveString(email, "Email");

            UserInfo newInfo = new UserInfo();

            JSONObject data = object.optJSONObject("data");
            newInfo.userId = data.optString("userID");
            newInfo.sessionId = data.optString("sessionID");
            newInfo.token = data.optString("token");
            newInfo.oauthen = data.optString("token");
            newInfo.displayName = data.optString("accountName");
            newInfo.socialId = data.optString("socialID");
            newInfo.email = email;

            // optJSONObject returns null when extInfo is absent, and that null is passed on to
            // ExtManager.
            JSONObject extInfo = data.optJSONObject("extInfo");

            ExtManager.shared.setInfo(extInfo);

            newInfo.type = 8;
            newInfo.lastupdateSession = System.currentTimeMillis();
            newInfo.store = Utils.getStore();
            newInfo.sdkCountry = data.optString("sdkCountry");
            newInfo.save();
            listener.onSuccess(newInfo);
        }
    }

    /**
     * Creates an account. The same md5 hash goes into both password and retypePassword, so the two
     * fields always agree. sig covers gameID, deviceID, email, the hash twice, and then timestamp.
     */
    @Override
    public void register(final String email, final String password) {

        GTSDK.shared.showHub();

        final String s = Utils.md5(password);
        String gameID = GTSDK.shared.gameInfo.gameID;
        final String timeStamp = Utils.getTimeStamp();
        String deviceID = Utils.getDeviceID();
        String sig = AI.jdwp(new String[]{gameID, deviceID, email, s, s, timeStamp});

        HashMap<String, String> params = new HashMap<>();
        params.put("gameID", gameID);
        params.put("email", email);
        params.put("password", s);
        params.put("retypePassword", s);
        params.put("timestamp", timeStamp);
        params.put("lang", Utils.getCsLanguage());
        params.put("country", GTSDK.shared.gameInfo.country.country_login);
        params.put("deviceID", deviceID);
        params.put("sig", sig);
        params.put("ver", AI.prt("1.2.3"));

        String createURL = Utils.getUserURL()+"/api/login/createUser/email";


        Request.post(createURL, params, new RequestListener() {
            @Override
            public void success(final JSONObject object) {

                if (object.has("returnCode")) {

                    String sReturnCode = object.optString("returnCode");
                    int returnCode = (int)Double.parseDouble(sReturnCode);

                    if (returnCode == 1) {

                        handleRegister(object, email);

                    } else if (returnCode == 2) {

                        String mess = object.optString("message");

                        Utils.showAlert(mess, R.string.ok, new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {

                                handleRegister(object, email);
                            }
                        });

                    } else if (object.has("message")){

                        String mess = object.optString("message");

                        Utils.showAlert(mess);
                    }
                }

                GTSDK.shared.hideHud();
            }

            @Override
            public void fail(Error error) {
                Utils.showAlert(error.getMessage());

                GTSDK.shared.hideHud();
            }
        });
    }

    /**
     * Fills a new UserInfo like handleCreate but does not save it, stamp the time, store the email
     * or read sdkCountry. Instead it hands the record to updateSession, whose handleUpdate stores
     * the email, sets the time, saves the record and reports success.
     */
    private void handleRegister(JSONObject object, String email) {

        if (object.has("data")) {

            UserInfo newInfo = new UserInfo();

            JSONObject data = object.optJSONObject("data");
            newInfo.userId = data.optString("userID");
            newInfo.sessionId = data.optString("sessionID");
            newInfo.token = data.optString("token");
            newInfo.oauthen = data.optString("token");
            newInfo.displayName = data.optString("accountName");
            newInfo.socialId = data.optString("socialID");
            newInfo.email = email;

            JSONObject extInfo = data.optJSONObject("extInfo");

            ExtManager.shared.setInfo(extInfo);

            newInfo.type = 8;
            newInfo.store = Utils.getStore();



            updateSession(newInfo, listener);
        }
    }

    /**
     * When the screen was not opened from a DirectLoginViewType, cancelling only dismisses the
     * controller and no listener is called. For a direct view, the listener gets a cancel error
     * whose message names login type 8.
     */
    @Override
    public void onCancel() {

        if (!(loginViewType instanceof DirectLoginViewType)) {
            GTSDK.shared.dismissController();
        } else {
            String message = ErrorCode.CANCEL_LOGIN_CODE.getErrorCodeWithPrefix(Utils.getString(vng.com.gtsdk.R.string.skipLoginMessage, UserInfo.stringTypeName(loginType())));
            listener.onFail(new Error(message));
            GTSDK.shared.hideHud();
        }

    }

    @Override
    protected int loginType() {
        return 8;
    }

}
