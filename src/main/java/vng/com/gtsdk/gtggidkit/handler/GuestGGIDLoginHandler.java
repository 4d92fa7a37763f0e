/*
 * Login handler for the guest ("play now") account of this device: login runs
 * GgSignInSDK.authenticate with the guest configuration.
 */
package vng.com.gtsdk.gtggidkit.handler;

import vn.com.quadeno.gg.ggsigninsdk.GgSignInSDK;
import vn.com.quadeno.gg.ggsigninsdk.GuestAuthConfiguration;
import vn.com.quadeno.gg.ggsigninsdk.OAuthCompleteListener;

public class GuestGGIDLoginHandler extends AGGIDLoginHandler<GuestAuthConfiguration, GuestGGIDLoginHandler.GuestGGIDLoginBuilder> {

    protected GuestGGIDLoginHandler(GuestGGIDLoginBuilder builder) {
        super(builder);
    }

    @Override
    public void login(OAuthCompleteListener listener) {
        GgSignInSDK.INSTANCE.authenticate(permission, configuration, listener);
    }

    public static class GuestGGIDLoginBuilder extends AGGIDLoginHandler.AGGLoginBuilder<GuestAuthConfiguration, GuestGGIDLoginHandler> {
    }
}
