/*
 * Shared base for logins that end in GGIDPlatform authentication. Subclasses supply the login
 * type, the builder, the handler class, the auth configuration and, when isUseSocial is true, a
 * social module listener. create either starts a social module login, whose listener handles the
 * result, or calls loginWithGGID at once. loginWithGGID fills the subclass builder with
 * permissions, type, listener and configuration, and hands the built handler to GGIDPlatform.
 */
package vng.com.gtsdk.login.adapter;

import java.util.HashMap;

import vn.com.quadeno.gg.ggsigninsdk.AuthConfiguration;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtggidkit.handler.AGGIDLoginHandler;
import vng.com.gtsdk.gtggidkit.social.GGIDPlatform;
import vng.com.gtsdk.gtloginkit.R;

/**
 * The bounds tie handler and builder to the same configuration type A, so building with loginClass
 * yields a GGLogin that uses A.
 */
public abstract class GGIDPlatformLoginAdapter<T extends SocialModule, A extends AuthConfiguration, GGLogin extends AGGIDLoginHandler<A, ? extends AGGIDLoginHandler.AGGLoginBuilder<A, GGLogin>>,
        GGLoginBuilder extends AGGIDLoginHandler.AGGLoginBuilder<A, GGLogin>> extends LoginAdapter<T> {
    @Override
    protected abstract int loginType();

    @Override
    protected boolean isUseSocial() {
        return false;
    }

    /**
     * The listener is stored first because the social callbacks and loginWithGGID both read
     * this.listener later; super.create is not called here. A missing module or a null social
     * listener is reported through Utils.throwException with the subclass's msgNotSupport text.
     */
    @Override
    public void create(LoginListener listener) {
        this.listener = listener;
        if (isUseSocial()) {
            socialModule = getSocialModule();
            if (socialModule != null) {
                SocialListener<HashMap<String, Object>> socialListener = loginSocialListener();
                if (socialListener != null) {
                    socialModule.login(socialListener);
                } else {
                    Utils.throwException(new Exception(msgNotSupport()));
                }
            } else {
                Utils.throwException(new Exception(msgNotSupport()));
            }
        } else {
            loginWithGGID();
        }
    }

    protected void loginWithGGID() {

        GGLoginBuilder builder = createLoginBuilder();

        if (builder != null) {

            // The listener set on the builder is the one stored in create.
            GGIDPlatform.getInstance().authenticate(builder
                    .setPermission(getPermission())
                    .setLoginType(loginType())
                    .setListener(listener)
                    .setAuthConfiguration(getAuthConfiguration())
                    .build(loginClass()));

        } else if (listener != null) {
            listener.onFail(new Error(Utils.getString(R.string.networkErrorMessage)));
        } else if (GTSDK.shared != null) {
            GTSDK.shared.close();
        }
    }

    /**
     * Default permission list, which subclasses may override.
     */
    protected String[] getPermission() {
        return new String[]{"profile.userid", "profile.displayname", "profile.avatar"};
    }

    protected abstract GGLoginBuilder createLoginBuilder();

    protected abstract Class<GGLogin> loginClass();

    protected abstract A getAuthConfiguration();

    @Override
    public void updateSession(UserInfo info, LoginListener listener) {
        super.updateSession(info, listener);
        // The base update runs first, then GGIDPlatform renews the session and reports to the same
        // listener.
        GGIDPlatform.getInstance().updateSession(info, listener);
    }

    /**
     * Both helpers skip the call when the listener is null, so subclass callbacks need no null
     * check of their own.
     */
    protected void executeLoginSuccessListener(LoginListener loginListener, UserInfo userInfo) {
        if (loginListener != null) {
            loginListener.onSuccess(userInfo);
        }
    }

    protected void executeLoginFailListener(LoginListener loginListener, Error error) {
        if (loginListener != null) {
            loginListener.onFail(error);
        }
    }

}
