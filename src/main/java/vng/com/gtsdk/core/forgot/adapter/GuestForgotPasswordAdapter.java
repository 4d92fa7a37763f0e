/*
 * Sends a guest-account password-recovery request. It starts the loading overlay, computes an
 * AI.jdwp value over the game ID, email and timestamp, and posts it with language, login country
 * and version to the user server. The reply drives an alert. A returnCode of 1 also closes the
 * controller once OK is tapped, and both the success and fail paths hide the overlay.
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

public class GuestForgotPasswordAdapter extends ForgotPasswordAdapter {
    @Override
    public void submit(final String email) {
        GTSDK.shared.showHub();
        final String gameID = GTSDK.shared.gameInfo.gameID;
        String timestamp = Utils.getTimeStamp();

        // The returned value travels as "sig", next to the same three inputs, which are sent as
        // plain parameters.
        final String signature = AI.jdwp(new String[]{gameID, email, timestamp});

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("timestamp", timestamp);
        params.put("sig", signature);
        params.put("gameID", gameID);
        params.put("lang", Utils.getCsLanguage());
        params.put("country_login", GTSDK.shared.gameInfo.country.country_login);
        params.put("ver", AI.prt(Defines.REQUEST_PARAM_VER));

        // This path has no "/email" suffix, which is the only difference from
        // EmailForgotPasswordAdapter.
        String sessionURL = Utils.getUserURL() + "/api/login/forgetPassword";

        Request.post(sessionURL, params, new RequestListener() {
            @Override
            public void success(JSONObject object) {
                try {
                    int returnCode = object.getInt("returnCode");
                    // Only a returnCode of 1 is treated as success. Any other value shows the
                    // server's "message" field and leaves the screen open.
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
                // A failed request shows the error text and hides the overlay, but does not close
                // the controller.
                Utils.showAlert(error.getMessage());
                GTSDK.shared.hideHud();
            }
        });

    }
}
