/*
 * Social module that checks the configured GGID client id and client token against the
 * application's manifest metadata and starts GGID logins. The constructor reads clientId and
 * clientToken from the JSON metadata and stores the id in socialAppID. It passes an exception to
 * Utils.throwException when either manifest value is empty or differs from the configured one.
 * login builds a GGID handler and hands it to GGIDPlatform.authenticate, and logout hands off to
 * the platform.
 */
package vng.com.gtsdk.gtggidkit.social;

import android.app.Application;
import android.content.Intent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.gg.ggsigninsdk.GGAuthConfiguration;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtggidkit.handler.GGIDLoginHandler;

public class GTGGIDSocial extends SocialModule {

    public GTGGIDSocial(Application application, JSONObject metadata) {
        try {
            socialAppID = metadata.getString("clientId");
            String clientToken = metadata.getString("clientToken");

            // The configured credentials must match the ones declared in the manifest
            String manifestGGID = Utils.getMetadata(application, "vn.com.quadeno.gg.ggsigninsdk.appId");
            String manifestGGToken = Utils.getMetadata(application, "vn.com.quadeno.gg.ggsigninsdk.clientToken");

            // An empty manifest value fails the check even when the configured value is also
            // empty.
            if (manifestGGID.isEmpty() || !manifestGGID.equals(socialAppID)) {
                Utils.throwException(new Exception("vn.com.quadeno.gg.ggsigninsdk.appId incorrect"));
            }

            if (manifestGGToken.isEmpty() || !manifestGGToken.equals(clientToken)) {
                Utils.throwException(new Exception("vn.com.quadeno.gg.ggsigninsdk.clientToken incorrect"));
            }

        } catch (JSONException ex) {
            // A missing clientId or clientToken key arrives here as a JSONException.
            Utils.throwException(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void login(SocialListener<HashMap<String, Object>> socialListener) {
        ggLogin(socialListener);
    }

    @Override
    public void logout() {
        GGIDPlatform.getInstance().logOut();
    }

    private void ggLogin(SocialListener<HashMap<String, Object>> socialListener) {

        String[] permission = new String[]{"profile.userid", "profile.displayname", "profile.avatar"};
        // Login type 10 is the one for which the base handler keeps the sign-in method; only the
        // social listener is set, so results reach the caller through it alone.
        GGIDPlatform.getInstance().authenticate(new GGIDLoginHandler.GGIDLoginBuilder()
                .setLoginType(10)
                .setPermission(permission)
                .setListener(socialListener)
                .setAuthConfiguration(new GGAuthConfiguration())
                .build(GGIDLoginHandler.class));
    }
}
