/*
 * Runs Zing account login. create shows a Zing login screen and wraps the caller's listener, and
 * the screen calls back into login or onCancel through ZingLoginViewControllerListener. login
 * stores the user name and the password passed through Utils.md5, then starts loginWithGGID, and
 * createLoginBuilder builds the request from those two fields. On success the wrapper saves the
 * user name before passing the result on.
 */
package vng.com.gtsdk.login.adapter;

import vn.com.quadeno.gg.ggsigninsdk.ProviderAuthConfiguration;
import vn.com.quadeno.gg.ggsigninsdk.social.zing.ZingAuthProvider;
import vn.com.quadeno.gg.ggsigninsdk.social.zing.ZingCredential;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.DirectLoginViewType;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtggidkit.handler.ZingGGIDLoginHandler;
import vng.com.gtsdk.gtzingkit.ViewController.ZingLoginViewController;

/**
 * Adapter supporting Zing for GTSDK login
 */

public class ZingLoginAdapter extends GGIDPlatformLoginAdapter<SocialModule, ProviderAuthConfiguration, ZingGGIDLoginHandler, ZingGGIDLoginHandler.ZingGGIDLoginBuilder> implements ZingLoginViewController.ZingLoginViewControllerListener {

    /**
     * These are set only by login, and createLoginBuilder returns null while either one is empty.
     */
    private String userName;
    private String password;

    @Override
    protected int loginType() {
        return 4;
    }

    @Override
    protected Class<ZingGGIDLoginHandler> loginClass() {
        return ZingGGIDLoginHandler.class;
    }

    @Override
    protected ProviderAuthConfiguration getAuthConfiguration() {
        return new ProviderAuthConfiguration();
    }

    @Override
    protected ZingGGIDLoginHandler.ZingGGIDLoginBuilder createLoginBuilder() {
        if (Utils.isTextEmpty(userName) || Utils.isTextEmpty(password)) return null;
        ZingAuthProvider zingAuthProvider = new ZingAuthProvider();
        zingAuthProvider.setCredential(new ZingCredential(userName, password));
        return new ZingGGIDLoginHandler
                .ZingGGIDLoginBuilder()
                .setZingAuthProvider(zingAuthProvider);
    }

    //MARK: override methods
    @Override
    public void create(final LoginListener listener) {
        // The wrapper replaces the field, so on each success userName is saved with
        // Utils.saveString under the "ZingUserName" label before the caller is told. Failures pass
        // straight through.
        this.listener = new LoginListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                Utils.saveString(userName, "ZingUserName");
                listener.onSuccess(userInfo);
            }

            @Override
            public void onFail(Error error) {
                listener.onFail(error);
            }
        };
        ZingLoginViewController zingViewController = new ZingLoginViewController(this);
        GTSDK.shared.presentController(zingViewController);
        GTSDK.shared.hideHud();
    }

    // MARK: Zing login listener
    @Override
    public void login(String username, String password) {
        this.userName = username;
        // The password is kept only in the form Utils.md5 returns, and ZingCredential receives
        // that form.
        this.password = Utils.md5(password);
        loginWithGGID();
    }

    @Override
    public void onCancel() {
        // If the view type is not a DirectLoginViewType, cancel only dismisses the Zing screen and
        // reports nothing. In the direct case the listener gets a cancel-login Error and the
        // screen is left open.
        if (!(loginViewType instanceof DirectLoginViewType)) {
            GTSDK.shared.dismissController();
        } else {
            String text = Utils.getString(R.string.skipLoginMessage, UserInfo.stringTypeName(loginType()));
            String message = ErrorCode.CANCEL_LOGIN_CODE.getErrorCodeWithPrefix(text);
            listener.onFail(new Error(message));
            GTSDK.shared.hideHud();
        }
    }
}
