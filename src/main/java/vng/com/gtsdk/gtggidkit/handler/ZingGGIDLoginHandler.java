/*
 * Login handler for a Zing ID: login sends the builder's ZingAuthProvider (account name and
 * hashed password) to GgSignInSDK.authenticate, which exchanges it on the GG server.
 */
package vng.com.gtsdk.gtggidkit.handler;

import vn.com.quadeno.gg.ggsigninsdk.GgSignInSDK;
import vn.com.quadeno.gg.ggsigninsdk.OAuthCompleteListener;
import vn.com.quadeno.gg.ggsigninsdk.ProviderAuthConfiguration;
import vn.com.quadeno.gg.ggsigninsdk.social.zing.ZingAuthProvider;

public class ZingGGIDLoginHandler extends AGGIDLoginHandler<ProviderAuthConfiguration, ZingGGIDLoginHandler.ZingGGIDLoginBuilder> {
    private ZingAuthProvider zingAuthProvider;

    protected ZingGGIDLoginHandler(ZingGGIDLoginBuilder builder) {
        super(builder);
        zingAuthProvider = builder.zingAuthProvider;
    }

    @Override
    public void login(OAuthCompleteListener listener) {
        GgSignInSDK.INSTANCE.authenticate(zingAuthProvider, permission, configuration, listener);
    }

    public static class ZingGGIDLoginBuilder extends AGGIDLoginHandler.AGGLoginBuilder<ProviderAuthConfiguration, ZingGGIDLoginHandler> {
        private ZingAuthProvider zingAuthProvider;

        public ZingGGIDLoginBuilder setZingAuthProvider(ZingAuthProvider zingAuthProvider) {
            this.zingAuthProvider = zingAuthProvider;
            return this;
        }
    }
}
