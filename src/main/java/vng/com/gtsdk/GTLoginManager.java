/*
 * The login facade. showLogin, autoLogin and directLogin open the SDK activity with the login
 * screen (LoginViewController), which runs the country, language and bootstrap steps and then the
 * chosen channel's adapter; auto and direct logins pick the channel beforehand, so the screen stays
 * hidden. A successful login goes through the update-information and protect-guest forms when they
 * apply, then secureAccount, which offers secure-account linking when bootstrap asks for it and
 * finally hands the user to the game's listener and closes the SDK screen. The other statics open
 * the account forms inside the SDK activity.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.content.Intent;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.forgot.ViewController.ForgotPasswordViewController;
import vng.com.gtsdk.core.forgot.adapter.ForgotPasswordAdapter;
import vng.com.gtsdk.core.helper.Defines;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.AutoLoginViewType;
import vng.com.gtsdk.core.login.DirectLoginViewType;
import vng.com.gtsdk.core.login.ILoginViewType;
import vng.com.gtsdk.core.login.SecureAccount.SecureAccount;
import vng.com.gtsdk.core.login.SecureAccount.SecureAccountListener;
import vng.com.gtsdk.core.login.ShowFormLoginViewType;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.protect.ViewController.ProtectGuestViewController;
import vng.com.gtsdk.core.protect.adapter.ProtectGuestAdapter;
import vng.com.gtsdk.core.recovery.ViewController.RecoveryGuestViewController;
import vng.com.gtsdk.core.recovery.adapter.RecoveryGuestAdapter;
import vng.com.gtsdk.core.support.ViewController.SupportViewController;
import vng.com.gtsdk.core.update.ViewController.UpdateGuestViewController;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationViewController;

public class GTLoginManager {
    public static GTLoginManager shared = new GTLoginManager();
    /**
     * Short code of the channel of the login in progress ("GU", "FB"...).
     */
    public static String currentloginType = "";
    /**
     * The game's listener of the login in progress, kept for re-entry after a language change.
     */
    public LoginListener loginListener;
    /**
     * The login screen of the login in progress; the guest recovery form logs in through it.
     */
    private BaseLoginViewController loginController;

    private static final String LOGIN_VIEW_CONTROLLER = "vng.com.gtsdk.gtloginkit.ViewController.LoginViewController";

    /**
     * Activity results reach the login adapters' social modules through GTSocialManager (a module
     * an adapter uses is an active one); handing them on from here too would deliver them twice.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void showLogin(Activity activity, LoginListener listener) {
        openLogin(activity, listener, new ShowFormLoginViewType(), 0);
    }

    /**
     * Logs the last user in again without the form; with no saved user the form shows.
     */
    public static void autoLogin(Activity activity, LoginListener listener) {
        UserInfo userInfo = UserInfo.currentUser();
        if (userInfo == null) {
            showLogin(activity, listener);
        } else {
            openLogin(activity, listener, new AutoLoginViewType(), userInfo.type);
        }
    }

    public static void directLogin(Activity activity, int loginType, LoginListener listener) {
        openLogin(activity, listener, new DirectLoginViewType(loginType), loginType);
    }

    private static void openLogin(final Activity activity, final LoginListener listener, final ILoginViewType viewType, final int loginType) {
        shared.loginListener = listener;
        currentloginType = loginType > 0 ? UserInfo.stringType(loginType) : "";
        Utils.setActivity(activity);
        MainActivity.show(activity, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                BaseLoginViewController controller = BaseLoginViewController.create(LOGIN_VIEW_CONTROLLER);
                controller.listener = listener;
                controller.loginViewType = viewType;
                controller.rootActivity = activity;
                if (loginType > 0) {
                    controller.login(loginType);
                }
                shared.loginController = controller;
                GTSDK.shared.presentController(controller);
            }
        });
    }

    public static void logout(Activity activity) {
        logout(activity, false);
    }

    /**
     * Forgets the current user (a guest keeps its stored account for the next guest login) and
     * signs out of the social kits; with showLogin the login form opens again.
     */
    public static void logout(Activity activity, boolean showLogin) {
        UserInfo userInfo = UserInfo.currentUser();
        if (userInfo != null) {
            userInfo.logout();
        }
        Utils.saveInt(0, "lastLoginType");
        currentloginType = "";
        if (GTSocialManager.shared != null) {
            GTSocialManager.shared.logout();
        }
        if (showLogin) {
            showLogin(activity, shared.loginListener);
        }
    }

    public static void showSupportForm() {
        GTSDK.shared.presentController(new SupportViewController(R.layout.gt_support_form));
    }

    public static void showUpdateGuestForm() {
        UpdateGuestViewController controller = new UpdateGuestViewController(R.layout.gt_update_guest_form);
        controller.listener = shared.loginListener;
        GTSDK.shared.presentController(controller);
    }

    /**
     * auto: the step after a login. A guest not yet protected gets the form once its guest logins
     * reach bootstrap's protectAccountCounter (counted up to Defines.GUEST_LOGIN_MAX); every other
     * login goes straight on to secureAccount. Otherwise (support menu) the form always shows.
     */
    public static void showProtectGuestForm(boolean auto) {
        UserInfo userInfo = UserInfo.currentUser();
        if (auto) {
            if (userInfo == null || userInfo.type != 5 || userInfo.map) {
                secureAccount(userInfo);
                return;
            }
            int counter = Math.min(Utils.loadInt(Defines.KEY_COUNTER_GUEST_LOGIN) + 1, Defines.GUEST_LOGIN_MAX);
            Utils.saveInt(counter, Defines.KEY_COUNTER_GUEST_LOGIN);
            int needed = BootInfo.shared != null ? BootInfo.shared.protectAccountCounter : Defines.GUEST_LOGIN_MAX;
            if (counter < needed) {
                secureAccount(userInfo);
                return;
            }
        }
        ProtectGuestViewController controller = new ProtectGuestViewController(R.layout.gt_protect_guest_form);
        controller.setup(auto, userInfo, shared.loginListener);
        GTSDK.shared.presentController(controller);
    }

    public static void showRecoveryGuestForm() {
        RecoveryGuestViewController controller = new RecoveryGuestViewController(R.layout.gt_recovery_guest_form);
        controller.listener = shared.loginController;
        GTSDK.shared.presentController(controller);
    }

    public static void showForgotPasswordForm(ForgotPasswordAdapter adapter) {
        GTSDK.shared.presentController(new ForgotPasswordViewController(R.layout.gt_forgot_password_form, adapter));
    }

    public static void showUserNotification(String url, UserNotificationListener listener) {
        GTSDK.shared.presentControllerFullUI(new UserNotificationViewController(R.layout.gt_webview, url, listener));
    }

    public static RecoveryGuestAdapter initAdapterRecoverAccount(String className) {
        Object adapter = createAdapter(className);
        return adapter instanceof RecoveryGuestAdapter ? (RecoveryGuestAdapter) adapter : new RecoveryGuestAdapter();
    }

    public static ProtectGuestAdapter initAdapterProtectAccount(String className) {
        Object adapter = createAdapter(className);
        return adapter instanceof ProtectGuestAdapter ? (ProtectGuestAdapter) adapter : new ProtectGuestAdapter();
    }

    /**
     * The adapter class GTSDK.json names, built with its no-arg constructor; null when none is
     * named or it can't be built (the base adapter is used then).
     */
    private static Object createAdapter(String className) {
        if (Utils.isTextEmpty(className)) {
            return null;
        }
        try {
            return Class.forName(className).getConstructor().newInstance();
        } catch (Exception e) {
            Utils.throwException(e);
            return null;
        }
    }

    /**
     * The last step of a login: bootstrap's secure_account_status asks an account not yet secured
     * to link another one (linked or not, the login then finishes); otherwise it finishes now.
     */
    public static void secureAccount(final UserInfo userInfo) {
        if (userInfo != null && BootInfo.shared != null && BootInfo.shared.secureAccountStatus == 1 && !userInfo.secureAcnStatus) {
            new SecureAccount().linkAccount(userInfo, new SecureAccountListener() {
                @Override
                public void onSuccess() {
                    finishLogin(userInfo);
                }

                @Override
                public void onCancel() {
                    finishLogin(userInfo);
                }
            });
        } else {
            finishLogin(userInfo);
        }
    }

    private static void finishLogin(UserInfo userInfo) {
        if (userInfo != null) {
            currentloginType = UserInfo.stringType(userInfo.type);
        }
        shared.loginController = null;
        LoginListener listener = shared.loginListener;
        if (listener != null) {
            listener.onSuccess(userInfo);
        }
        GTSDK.shared.close();
    }
}
