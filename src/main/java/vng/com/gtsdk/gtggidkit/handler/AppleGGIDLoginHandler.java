/*
 * Login handler for Apple sign-in through the GG login page: login hands the configuration (whose
 * auth method the adapter sets to Apple) to GgSignInSDK.authenticate.
 */
package vng.com.gtsdk.gtggidkit.handler;

import vn.com.quadeno.gg.ggsigninsdk.GGAuthConfiguration;
import vn.com.quadeno.gg.ggsigninsdk.GgSignInSDK;
import vn.com.quadeno.gg.ggsigninsdk.OAuthCompleteListener;

public class AppleGGIDLoginHandler extends AGGIDLoginHandler<GGAuthConfiguration, AppleGGIDLoginHandler.GGIDAppleLoginBuilder> {

    protected AppleGGIDLoginHandler(GGIDAppleLoginBuilder builder) {
        super(builder);
    }

    @Override
    public void login(OAuthCompleteListener listener) {
        GgSignInSDK.INSTANCE.authenticate(permission, configuration, listener);
    }

    public static class GGIDAppleLoginBuilder extends AGGIDLoginHandler.AGGLoginBuilder<GGAuthConfiguration, AppleGGIDLoginHandler> {
    }
}
