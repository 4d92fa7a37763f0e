/*
 * Sends an email-account password-recovery request. It shows the loading overlay, builds a
 * parameter map that carries a value from AI.jdwp over the game ID, email and timestamp, and posts
 * the map to the user server. Each server reply is turned into an alert. On success, pressing OK
 * closes the current controller. The overlay is hidden on both the success and fail paths.
 */
package vng.com.gtsdk.core.forgot.adapter;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Defines;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;

public class EmailForgotPasswordAdapter extends ForgotPasswordAdapter {
    @Override
    public void submit(final String email) {
        GTSDK.shared.showHub();
        final String gameID = GTSDK.shared.gameInfo.gameID;
        String timestamp = Utils.getTimeStamp();

        // The same three values are also sent as separate parameters, together with this result
        // under "sig". The array order is gameID, email, then timestamp.
        final String signature = AI.jdwp(new String[]{gameID, email, timestamp});

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("timestamp", timestamp);
        params.put("sig", signature);
        params.put("gameID", gameID);
        params.put("lang", Utils.getCsLanguage());
        params.put("country_login", GTSDK.shared.gameInfo.country.country_login);
        params.put("ver", AI.prt(Defines.REQUEST_PARAM_VER));

        // This endpoint path ends in "/email", and that is the only thing that differs from
        // GuestForgotPasswordAdapter.
        String sessionURL = Utils.getUserURL() + "/api/login/forgetPassword/email";

        Request.post(sessionURL, params, new RequestListener() {
            @Override
            public void success(JSONObject object) {
                try {
                    int returnCode = object.getInt("returnCode");
                    // A returnCode of 1 means the mail was sent, and the alert repeats the address
                    // back to the user. Any other code shows the server's own "message" text.
                    if (returnCode == 1) {
                        String mess = Utils.getString(R.string.forgetPasswordSuccessfullyMessage, email);
                        Utils.showAlert(mess, R.string.ok, new GTDialog.GTDialogAction() {

                            @Override
                            public void handle() {
                                GTSDK.shared.dismissController();
                            }
                        });
                    } else {
                        String mess = object.getString("message");
                        Utils.showAlert(mess);
                    }
                    GTSDK.shared.hideHud();
                } catch (Exception ex) {
                    Utils.throwException(ex);
                    GTSDK.shared.hideHud();
                }
            }

            @Override
            public void fail(Error error) {
                // This covers a transport-level failure. The error's message is shown as it is,
                // and the screen stays open so the user can try again.
                Utils.showAlert(error.getMessage());
                GTSDK.shared.hideHud();
            }
        });

    }
}
