/*
 * Signs a player in through the CIAM OAuth flow and turns the access token into a game session.
 * create starts login, which gets a token from CiamModule and sends it, with a timestamp and
 * signature, to the createUser endpoint. handleCreate then builds and saves a UserInfo of type 9
 * from the reply. updateSession reuses a saved UserInfo: while its stored token expiry has not
 * passed, it asks createGameSession for a new session and handleUpdate refreshes the record;
 * otherwise it logs the user out and starts login again. Every path reports through the listener
 * set by create.
 */
package vng.com.gtsdk.login.adapter;

import java.util.HashMap;

import net.openid.appauth.TokenResponse;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;

public class CiamLoginAdapter extends LoginAdapter {

    @Override
    public void create(final LoginListener listener) {
        super.create(listener);
        // Login starts straight away, after super.create has stored the listener, because every
        // callback below reports through that field.
        login();
    }
    private void login() {
        // The module is a singleton, so rootActivity is used only when the first call creates it.
        // The Activity passed to login is the current one, and it launches the authorization
        // intent.
        CiamModule ciamModule = CiamModule.getInstance(rootActivity);
        ciamModule.login(Utils.getActivity(), new CiamModule.CIAMModuleListener() {
            @Override
            public void onSuccess(final TokenResponse token) {
                final String accessToken = token.accessToken;
                final Long accessTokenExpirationTime = token.accessTokenExpirationTime;

                Utils.printLog("CiamLoginAdapter: token received");
                Utils.printLog("CiamLoginAdapter: token expired: " + accessTokenExpirationTime);

                String URL = Utils.getUserURL() + "/api/login/createUser/vnggamesid";

                // The timestamp is in whole seconds, for example 1700000123456 ms becomes
                // "1700000123". The same string is sent as timestamp and passed into the
                // signature, so both must come from this one value.
                String ts = "" + System.currentTimeMillis() / 1000;

                // The signature is computed from the game ID, the access token and the timestamp,
                // in that order.
                String sig = nH.a(new String[]{GTSDK.shared.gameInfo.gameID, accessToken, ts});

                String deviceID = Utils.getDeviceID();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("deviceID", deviceID);
                hashMap.put("oauthCode", accessToken);
                hashMap.put("timestamp", ts);
                hashMap.put("sig", sig);
                hashMap.put("gameID", GTSDK.shared.gameInfo.gameID);
                hashMap.put("lang", Utils.getCsLanguage());
                hashMap.put("country", GTSDK.shared.gameInfo.country.country_login);
                hashMap.put("ver", "v1");
                Utils.printLog("URL: " + URL);
                // Only the keys are logged, so the token and signature values stay out of the log.
                Utils.printLog("params: " + hashMap.keySet());
                Request.get(URL, hashMap, new RequestListener() {
                    @Override
                    public void success(final JSONObject object) {
                        if (object.has("returnCode")) {
                            String sReturnCode = object.optString("returnCode");
                            // returnCode is parsed as a double and then truncated, so "1", "1.0"
                            // and "1.9" all count as 1. A non-numeric value throws
                            // NumberFormatException inside this callback.
                            int returnCode = (int) Double.parseDouble(sReturnCode);
                            // Code 1 finishes login at once. Code 2 first shows the server message
                            // and finishes login only when the user taps OK. Any other code fails
                            // with the server message.
                            if (returnCode == 1) handleCreate(object, accessToken, accessTokenExpirationTime);
                            else if (returnCode == 2) {
                                String mess = object.optString("message");
                                Utils.showAlert(mess, R.string.ok, new GTDialog.GTDialogAction() {
                                    @Override
                                    public void handle() {
                                        handleCreate(object, accessToken, accessTokenExpirationTime);
                                    }
                                });
                            } else {
                                Utils.printLog("Return code: " + returnCode);
                                String mess = object.optString("message");
                                listener.onFail(new Error(mess));
                            }

                        } else {
                            // With no returnCode, the error carries the server message if there is
                            // one, or an empty string.
                            String mess = "";
                            if (object.has("message")) {
                                mess = object.optString("message");
                            }
                            Error error = new Error(mess);
                            listener.onFail(error);
                        }
                    }

                    @Override
                    public void fail(Error error) {
                        Utils.printLog("CiamData is null");
                        listener.onFail(error);
                    }
                });
            }

            @Override
            public void onFailed(String message) {
                listener.onFail(new Error(message));
            }
        });

    }

    /**
     * Copies only the fields present in data onto a new UserInfo, saves it and reports success. If
     * data is missing or is not an object, it fails with the reply's message instead.
     */
    private void handleCreate(JSONObject object, String token, Long accessTokenExpirationTime) {
        JSONObject data = object.optJSONObject("data");
        if (data != null) {
            Utils.printLog("data: " + data.toString());
            UserInfo newInfo = new UserInfo();
            if (data.has("userID")) newInfo.userId = data.optString("userID");
            if (data.has("sessionID")) newInfo.sessionId = data.optString("sessionID");
            if (data.has("map")) {
                String bMap = data.optString("map");
                // Boolean.parseBoolean gives true only for "true", ignoring case, so any other
                // value or a missing map gives false.
                newInfo.map = Boolean.parseBoolean(bMap);
            }
            if (data.has("accountName")) newInfo.displayName = data.optString("accountName");
            if (data.has("extInfo")) {
                JSONObject extInfo = data.optJSONObject("extInfo");
                // extInfo goes to the shared ExtManager, not to the UserInfo.
                ExtManager.shared.setInfo(extInfo);
            }
            // Type 9 matches loginType, so the saved user is tied to this adapter.
            newInfo.type = 9;
            // The token's expiry is stored here, and updateSession later compares it with the
            // current clock to choose between refreshing and logging in again; a token given
            // without one counts as expired.
            newInfo.lastupdateSession = accessTokenExpirationTime == null ? 0 : accessTokenExpirationTime.longValue();
            newInfo.store = Utils.getStore();
            // optString returns an empty string when the key is absent, so socialID and sdkCountry
            // are always set, even if empty.
            newInfo.socialId = data.optString("socialID");
            newInfo.token = token;
            newInfo.sdkCountry = data.optString("sdkCountry");
            // The record is saved before success is reported, so listeners see it already stored.
            newInfo.save();
            listener.onSuccess(newInfo);
        } else {
            Utils.printLog("CiamData is null");
            String mess = object.optString("message");
            listener.onFail(new Error(mess));
        }
    }

    @Override
    protected int loginType() {
        return 9;
    }

    /**
     * Refreshes the game session from the stored CIAM token while it is still valid, and falls
     * back to a full login when it has expired.
     */
    @Override
    public void updateSession(final UserInfo info, LoginListener listener) {
        super.updateSession(info, listener);
        // lastupdateSession holds the expiry written by handleCreate, compared with
        // currentTimeMillis. For example, with expiry 5000, a clock of 4999 or 5000 refreshes and
        // a clock of 5001 forces a new login.
        final long expireTime = (long) info.lastupdateSession;
        final long systemTime = System.currentTimeMillis();
        Utils.printLog("CiamLoginAdapter updateSession token expired: " + expireTime);
        Utils.printLog("CiamLoginAdapter updateSession current time: " + systemTime);
        if (expireTime >= systemTime) {
            String URL = Utils.getUserURL() + "/api/login/createGameSession/vnggamesid";

            String ts = "" + System.currentTimeMillis() / 1000;

            // This signature also includes the user ID, placed between the game ID and the token.
            String sig = nH.a(new String[]{GTSDK.shared.gameInfo.gameID, info.userId, info.token, ts});

            String deviceID = Utils.getDeviceID();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("deviceID", deviceID);
            hashMap.put("oauthCode", info.token);
            hashMap.put("timestamp", ts);
            hashMap.put("sig", sig);
            hashMap.put("gameID", GTSDK.shared.gameInfo.gameID);
            hashMap.put("userID", info.userId);
            hashMap.put("lang", Utils.getCsLanguage());
            hashMap.put("country", GTSDK.shared.gameInfo.country.country_login);
            hashMap.put("ver", "v1");
            Utils.printLog("URL: " + URL);
            Utils.printLog("params: " + hashMap.keySet());
            Request.get(URL, hashMap, new RequestListener() {
                @Override
                public void success(final JSONObject object) {
                    if (object.has("returnCode")) {
                        String sReturnCode = object.optString("returnCode");
                        int returnCode = (int) Double.parseDouble(sReturnCode);
                        // Uses the same return-code rules as login: 1 refreshes at once, 2
                        // refreshes after the user confirms the alert, and any other code fails.
                        if (returnCode == 1) handleUpdate(object, info);
                        else if (returnCode == 2) {
                            String mess = object.optString("message");
                            Utils.showAlert(mess, R.string.ok, new GTDialog.GTDialogAction() {
                                @Override
                                public void handle() {
                                    handleUpdate(object, info);
                                }
                            });
                        } else {
                            Utils.printLog("Return code: " + returnCode);
                            String mess = "";
                            if (object.has("message")) {
                                mess = object.optString("message");
                            }
                            Error error = new Error(mess);
                            // Failures here go through the adapter's listener field, not the
                            // listener parameter of this method.
                            CiamLoginAdapter.this.listener.onFail(error);
                        }
                    } else {
                        String mess = "";
                        if (object.has("message")) {
                            mess = object.optString("message");
                        }
                        Error error = new Error(mess);
                        CiamLoginAdapter.this.listener.onFail(error);
                    }
                }

                @Override
                public void fail(Error error) {
                    CiamLoginAdapter.this.listener.onFail(error);
                }
            });
        } else {
            // An expired token cannot create a session, so the saved user is logged out and the
            // whole CIAM login runs again, reporting through the same listener field.
            info.logout();
            login();
        }
    }

    /**
     * Updates the existing UserInfo in place from the fields present in data. The token, expiry,
     * display name and type stay as they were; the record is then saved and success is reported.
     */
    private void handleUpdate(JSONObject object, UserInfo userInfo) {
        if (object.has("data")) {
            JSONObject data = object.optJSONObject("data");
            if (data.has("userID")) userInfo.userId = data.optString("userID");
            if (data.has("sessionID")) userInfo.sessionId = data.optString("sessionID");
            if (data.has("map")) {
                String bMap = data.optString("map");
                userInfo.map = Boolean.parseBoolean(bMap);
            }
            if (data.has("extInfo")) {
                JSONObject extInfo = data.optJSONObject("extInfo");
                ExtManager.shared.setInfo(extInfo);
            }
            userInfo.save();
            listener.onSuccess(userInfo);
        } else {
            Utils.printLog("CiamData is null");
            String mess = object.optString("message");
            listener.onFail(new Error(mess));
        }
    }

}
