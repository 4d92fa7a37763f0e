/*
 * Sets up the shared GGID platform login flow for Apple sign-in. The base adapter is given the
 * Apple social kit, auth configuration, handler and builder types, and it calls these hooks to get
 * the handler class, a new builder, an auth configuration fixed to AuthMethod.APPLE, and the
 * module class. If that module class is missing, the base adapter reports the not-found message.
 */
package vng.com.gtsdk.login.adapter;

import vn.com.quadeno.gg.ggsigninsdk.AuthMethod;
import vn.com.quadeno.gg.ggsigninsdk.GGAuthConfiguration;

import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.gtapplekit.social.GTAppleSocial;
import vng.com.gtsdk.gtggidkit.handler.AppleGGIDLoginHandler;

public class AppleLoginAdapter extends GGIDPlatformLoginAdapter<GTAppleSocial, GGAuthConfiguration, AppleGGIDLoginHandler, AppleGGIDLoginHandler.GGIDAppleLoginBuilder> {

    @Override
    public void create(LoginListener listener) {
        super.create(listener);
    }

    @Override
    protected int loginType() {
        return 7;
    }

    @Override
    protected boolean isUseSocial() {
        // Tells the base adapter that this login does not take the social-module path.
        return false;
    }

    @Override
    protected Class<AppleGGIDLoginHandler> loginClass() {
        return AppleGGIDLoginHandler.class;
    }

    @Override
    protected GGAuthConfiguration getAuthConfiguration() {
        // A new configuration is made on every call, so each login request starts with only the
        // APPLE auth method set.
        GGAuthConfiguration ggAuthConfiguration  = new GGAuthConfiguration();
        ggAuthConfiguration.setAuthMethod(AuthMethod.APPLE);
        return ggAuthConfiguration;
    }

    @Override
    protected AppleGGIDLoginHandler.GGIDAppleLoginBuilder createLoginBuilder() {
        return new AppleGGIDLoginHandler.GGIDAppleLoginBuilder();
    }

    @Override
    protected Class<?> moduleClass() {
        return GTAppleSocial.class;
    }

    @Override
    protected String msgNotSupport() {
        return "Apple kit not found.";
    }

}
