/*
 * Restores a guest account: it shows the hub, posts a signed email and hashed password to
 * recoverGuestEmail, and reads returnCode from the reply. Codes 1 and 2 both build and save a new
 * UserInfo from the reply's data object, then report it to the listener only after the user
 * dismisses an alert. Any other code just shows the server's message. The hub is hidden at the end
 * of the success path and on the fail path.
 */
package vng.com.gtsdk.core.recovery.adapter;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;

public class RecoveryGuestAdapter {

    public void recovery(final String email, String password, final LoginListener listener) {
        GTSDK.shared.showHub();

        // The parameter is replaced by its MD5 hash, so the raw password is never signed or sent.
        password = Utils.md5(password);
        String gameID = GTSDK.shared.gameInfo.gameID;
        String timestamp = Utils.getTimeStamp();
        HashMap<String, String> params = new HashMap<>();
        params.put("password", password);
        params.put("email", email);
        params.put("timestamp", timestamp);
        // No user ID is signed here, unlike the mapping request; the signature covers gameID,
        // email, hashed password and timestamp.
        params.put("sig", AI.jdwp(new String[]{gameID, email, password, timestamp}));
        params.put("gameID", gameID);
        params.put("lang", Utils.getCsLanguage());
        params.put("country_login", GTSDK.shared.gameInfo.country.country_login);
        params.put("ver", AI.prt("1.2.3"));

        String postURL = Utils.getUserURL() + "/api/login/recoverGuestEmail";
        Request.post(postURL, params, new RequestListener() {
            @Override
            public void success(JSONObject object) {
                try {
                    // getInt throws if returnCode is missing or not a number, and the catch below
                    // handles it.
                    int returnCode = object.getInt("returnCode");
                    if (returnCode == 1) {
                        final UserInfo newInfo = handleRecovery(object);
                        // listener.onSuccess runs only from the alert's OK action, so the caller
                        // learns of the restored user after the alert is dismissed.
                        Utils.showAlert(Utils.getString(R.string.recoveryGuestSuccessfullyMessage), R.string.ok, new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {
                                listener.onSuccess(newInfo);
                            }
                        });
                    } else if (returnCode == 2) {
                        // Code 2 restores the account just like code 1, but it shows the server's
                        // message instead of the local success text.
                        final UserInfo newInfo = handleRecovery(object);
                        String message = object.getString("message");
                        Utils.showAlert(message, R.string.ok, new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {
                                listener.onSuccess(newInfo);
                            }
                        });
                    } else {
                        // Any other code saves no user and never calls the listener.
                        String mess = object.getString("message");
                        Utils.showAlert(mess);
                    }
                    GTSDK.shared.hideHud();
                } catch (Exception ex) {
                    Utils.throwException(ex);
                }
            }

            @Override
            public void fail(Error error) {
                // The failure alert has an empty action, and the listener is not told of the
                // failure.
                Utils.showAlert(error.getMessage(), R.string.ok, new GTDialog.GTDialogAction() {
                    @Override
                    public void handle() {

                    }
                });
                GTSDK.shared.hideHud();
            }
        });
    }

    /**
     * Reads userID, accountName and sessionID from data with getString, which throws if any is
     * missing, and reads email and sdkCountry with optString, which gives an empty string when
     * absent. It marks the user as type 5 and mapped, and saves it before returning. It returns
     * null only if Utils.throwException returns without throwing.
     */
    private UserInfo handleRecovery(JSONObject object) {
        try {
            JSONObject data = object.getJSONObject("data");
            String userID = data.getString("userID");
            String accountName = data.getString("accountName");
            String sessionID = data.getString("sessionID");
            UserInfo newInfo = new UserInfo();
            newInfo.type = 5;
            newInfo.displayName = accountName;
            newInfo.userId = userID;
            newInfo.sessionId = sessionID;
            // Session time is stored in local milliseconds since the epoch at the moment the reply
            // is handled.
            newInfo.lastupdateSession = System.currentTimeMillis();
            newInfo.email = data.optString("email");
            newInfo.map = true;
            newInfo.store = Utils.getStore();
            newInfo.sdkCountry = data.optString("sdkCountry");
            newInfo.save();
            return newInfo;
        } catch (Exception ex) {
            Utils.throwException(ex);
        }
        return null;
    }

}
