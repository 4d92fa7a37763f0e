/*
 * Login handler for the GG account itself: login opens the GG login page (GG app, Custom Tab or
 * WebView) through GgSignInSDK.authenticate with the builder's permissions and configuration.
 */
package vng.com.gtsdk.gtggidkit.handler;

import vn.com.quadeno.gg.ggsigninsdk.GGAuthConfiguration;
import vn.com.quadeno.gg.ggsigninsdk.GgSignInSDK;
import vn.com.quadeno.gg.ggsigninsdk.OAuthCompleteListener;

public class GGIDLoginHandler extends AGGIDLoginHandler<GGAuthConfiguration, GGIDLoginHandler.GGIDLoginBuilder> {

    protected GGIDLoginHandler(GGIDLoginBuilder builder) {
        super(builder);
    }

    @Override
    public void login(OAuthCompleteListener listener) {
        GgSignInSDK.INSTANCE.authenticate(permission, configuration, listener);
    }

    public static class GGIDLoginBuilder extends AGGIDLoginHandler.AGGLoginBuilder<GGAuthConfiguration, GGIDLoginHandler> {
    }
}
