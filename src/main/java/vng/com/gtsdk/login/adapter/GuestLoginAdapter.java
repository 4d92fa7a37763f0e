/*
 * Configures guest login for the GGID flow with its handler class, a fresh guest configuration and
 * a builder that carries no credentials.
 */
package vng.com.gtsdk.login.adapter;

import vn.com.quadeno.gg.ggsigninsdk.GuestAuthConfiguration;

import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtggidkit.handler.GuestGGIDLoginHandler;

public class GuestLoginAdapter extends GGIDPlatformLoginAdapter<SocialModule, GuestAuthConfiguration, GuestGGIDLoginHandler, GuestGGIDLoginHandler.GuestGGIDLoginBuilder> {

    @Override
    protected int loginType() {
        return 5;
    }

    @Override
    protected Class<GuestGGIDLoginHandler> loginClass() {
        return GuestGGIDLoginHandler.class;
    }

    @Override
    protected GuestAuthConfiguration getAuthConfiguration() {
        return new GuestAuthConfiguration();
    }

    @Override
    protected GuestGGIDLoginHandler.GuestGGIDLoginBuilder createLoginBuilder() {
        return new GuestGGIDLoginHandler.GuestGGIDLoginBuilder();
    }

    // MARK: override methods
    @Override
    public void updateSession(UserInfo user, LoginListener listener) {
        // Refreshing a guest session runs a full GGID login again. The listener is stored in the
        // field first, because loginWithGGID takes no listener argument.
        this.listener = listener;
        loginWithGGID();
    }
}
