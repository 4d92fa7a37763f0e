/*
 * Links the current guest account to an email and password by posting a signed form to the user
 * server's mapGuestEmail endpoint and handing the raw reply to the caller's listener. The password
 * is MD5-hashed first, and that hash is used both in the signature and in the password field.
 */
package vng.com.gtsdk.core.protect.adapter;

import java.util.HashMap;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

public class ProtectGuestAdapter {

    public void mappingGuest(String email, String password, RequestListener requestListener) {
        // A current user must exist: its userId is read directly, with no null check.
        String userID = UserInfo.currentUser().userId;
        String pass = Utils.md5(password);
        String timestamp = Utils.getTimeStamp();
        String gameID = GTSDK.shared.gameInfo.gameID;

        // The signature covers gameID, userID, email, the hashed password and the timestamp, in
        // that order, so the signed values match the form fields sent with it.
        String sig = AI.jdwp(new String[]{gameID, userID, email, pass, timestamp});

        HashMap<String, String> params = new HashMap<>();
        params.put("password", pass);
        params.put("email", email);
        params.put("userID", userID);
        params.put("timestamp", timestamp);
        params.put("sig", sig);
        params.put("gameID", gameID);
        params.put("lang", Utils.getCsLanguage());
        params.put("country_login", GTSDK.shared.gameInfo.country.country_login);
        params.put("ver", AI.prt("1.2.3"));

        String postURL = Utils.getUserURL() + "/api/login/mapGuestEmail";
        Request.post(postURL, params, requestListener);
    }


}
