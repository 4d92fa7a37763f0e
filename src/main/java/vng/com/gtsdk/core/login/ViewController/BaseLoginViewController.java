/*
 * Runs the SDK login screen. A reflective factory builds a subclass, then the screen resolves the
 * player's country from cached IP info or a request, aligns the saved locale, and fetches
 * bootstrap info. It then shows an optional server notice and a ban check, and finally either logs
 * in with a preselected channel or builds rows of channel buttons. Clicking a button instantiates
 * a LoginAdapter by reflection, which creates or refreshes a session and reports back through the
 * LoginListener callbacks here. Success and failure both post tracking logs built from device,
 * country and account fields. State is shared through static singletons such as GTSDK.shared,
 * BootInfo.shared and s_loginChannels.
 */
package vng.com.gtsdk.core.login.ViewController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.analytic.EventName;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.enums.LoginButtonMode;
import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.helper.GTInstallation;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.line.listener.WarningLoginDialogListener;
import vng.com.gtsdk.core.login.AutoLoginViewType;
import vng.com.gtsdk.core.login.DirectLoginViewType;
import vng.com.gtsdk.core.login.ILoginViewType;
import vng.com.gtsdk.core.login.ShowFormLoginViewType;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.P13;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.P13API;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.network.request.RequestBootstrapErrorSynchronize;
import vng.com.gtsdk.core.network.request.RequestBootstrapSynchronize;
import vng.com.gtsdk.core.network.request.RequestCountrySynchronize;
import vng.com.gtsdk.core.network.request.RequestListenerSynchronize;
import vng.com.gtsdk.core.network.request.SynchronizeBlock;
import vng.com.gtsdk.core.usernotification.ViewController.UserNewNotificationViewController;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.core.view.GTLoginButton;
import vng.com.gtsdk.core.view.P13Dialog;

/**
 * Acts in three roles: click handler for its own views and login buttons, LoginListener that
 * receives adapter results, and the WarningLoginDialogListener handed to each adapter it creates.
 */
public class BaseLoginViewController extends ViewController implements View.OnClickListener, LoginListener, WarningLoginDialogListener {
    /**
     * Set only inside the bootstrap request callbacks and read by checkNotifyAtLocal, checkBan,
     * initUI and setupSupportView, so those steps may run only after requestBootstrap has
     * answered.
     */
    protected BootInfo bootInfo;

    /**
     * Outer listener that receives the final result. handleLoginSuccess and handleLoginFail call
     * it without a null check, so it must be assigned before a login can finish.
     */
    public LoginListener listener;
    /**
     * Static channel table shared by every instance. It is filled once by initLoginChannelData and
     * never rebuilt while the class stays loaded.
     */
    public static LoginInfo[] s_loginChannels = null;
    /**
     * Passed to every LoginAdapter.create call. updateLanguage also reads it to decide which entry
     * point to restart after a locale change.
     */
    public ILoginViewType loginViewType;
    public boolean isShowFullUI = false;
    /**
     * When non-null, for example after login(int), initUI logs in with this channel directly
     * instead of building the button list.
     */
    public LoginInfo loginInfo = null;
    /**
     * Adapter from the most recent login attempt. Each click or onLoginLine replaces it.
     */
    protected LoginAdapter loginAdapter;
    /**
     * Copied into every adapter created by login(LoginInfo) before the adapter starts its flow.
     */
    public Activity rootActivity;

    public BaseLoginViewController() {
    }

    /**
     * Keeps the view hidden until initUI has built the buttons, and makes sure the shared channel
     * table exists before any lookup.
     */
    public BaseLoginViewController(int layoutID) {
        super(layoutID);
        view.setVisibility(View.GONE);
        initLoginChannelData();
    }

    /**
     * Subclasses may override this lookup. A null result means the code is unknown;
     * parseLoginButton skips such codes, while login(int) rejects them.
     */
    protected LoginInfo getLoginInfo(String type) {
        return Utils.getLoginInfo(type);
    }

    /**
     * Clears the stored USER_GAME_KEY before building the controller. The class needs a public
     * no-argument constructor. Any reflection failure, or a class that is not a
     * BaseLoginViewController, goes to Utils.throwException, and null is returned if that call
     * comes back.
     */
    public static BaseLoginViewController create(String className) {
        Utils.removeString(GTSDK.USER_GAME_KEY);

        try {
            Class<?> klass = Class.forName(className);

            Constructor<?> co = klass.getConstructor();

            co.setAccessible(true);

            return (BaseLoginViewController) co.newInstance();
        } catch (Exception e) {
            Utils.throwException(e);
        }

        return null;
    }

    /**
     * Builds the table only on the first call. Each entry holds a numeric type, a short code
     * matched against bootstrap channel lists, a label, drawables and the simple adapter class
     * name that login(LoginInfo) prefixes with the adapter package. Labels read through
     * Utils.getString take the language active at that moment.
     */
    protected void initLoginChannelData() {
        if (s_loginChannels == null) {
            s_loginChannels = new LoginInfo[]{
                    new LoginInfo(1, "FB", "Facebook", R.drawable.ic_play_fb, "Facebook", R.drawable.draw_facebook_button, "FacebookLoginAdapter", R.color.white_text),
                    new LoginInfo(3, "GG", "Google", R.drawable.ic_play_gg, "Google", R.drawable.draw_google_button, "GoogleLoginAdapter", R.color.grey_pressed),
                    new LoginInfo(5, "GU", "Guest", R.drawable.ic_play, Utils.getString(R.string.playNow), R.drawable.draw_guest_button, "GuestLoginAdapter", R.color.white_text),
                    new LoginInfo(6, "LINE", "Line", R.drawable.ic_play, "Zalo", R.color.bg_facebook, "LineLoginAdapter", R.color.white_text),
                    new LoginInfo(7, "AP", "Apple", R.drawable.ggid_ic_apple, Utils.getString(R.string.signInWithApple), R.drawable.draw_apple_button, "AppleLoginAdapter", R.color.black_text),
                    new LoginInfo(8, "EM", "Email", R.drawable.ic_email, "Email", R.drawable.draw_email_button, "EmailLoginAdapter", R.color.white_text),
                    new LoginInfo(9, "CM", "Ciam", R.drawable.ic_ciam, "VNG ID", R.drawable.draw_ciam_button, "CiamLoginAdapter", R.color.white_text),
                    new LoginInfo(4, "ZM", "Zing", R.drawable.ic_play_z, "ZingID", R.drawable.draw_zing_button, "ZingLoginAdapter", R.color.white_text),
                    new LoginInfo(2, "ZL", "Zalo", R.drawable.ic_play_zalo, "Zalo", R.drawable.draw_zalo_button, "ZaloLoginAdapter", R.color.white_text),
                    new LoginInfo(10, "GGID", "GGID", R.drawable.ic_gg, "GGID", R.drawable.draw_gg_button, "GGIDLoginAdapter", R.color.white_text),
            };
        }
    }

    @Override
    protected void setupLocalizable() {
        TextView lbl = view.findViewById(R.id.lblTitle);
        lbl.setText(R.string.login);

        lbl = view.findViewById(R.id.lblSupport);
        lbl.setText(R.string.support);

        lbl = view.findViewById(R.id.lblVersion);
        lbl.setText(String.format("version: %s", GTSDK.getVersion()));

        ImageView btn = view.findViewById(R.id.btn_language);
        btn.setOnClickListener(this);
        Utils.getCurrentLanguage().toLowerCase();
        btn.setImageResource(R.drawable.globe_icon);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.viewSupport) {
            GTAnalytics.getInstance().ggidCustomEvent(EventName.CLICK_SUPPORT_BTN.eventName(), new HashMap<>());
            GTLoginManager.showSupportForm();
        } else if (v.getId() == R.id.btn_language) {
            Log.d("GTSDK", "Change language");
            GTAnalytics.getInstance().ggidCustomEvent(EventName.CLICK_LANGUAGE_BTN.eventName(), new HashMap<>());
            Utils.showChooseLanguageDialog(new Utils.DialogPickItem() {
                @Override
                public void onPicked(String lang) {
                    Log.d("GTSDK", lang);

                    LocaleHelper.saveLanguage(Utils.getActivity(), lang);

                    Utils.saveString(lang, "USER_LANGUAGE");

                    GTSDK.shared.close(new GTSDK.FinishActivityCallback() {
                        @Override
                        public void onSuccess() {
                            GTLoginManager.showLogin(Utils.getActivity(), GTLoginManager.shared.loginListener);
                        }
                    });

                    // The AIHelpSupport call runs only when that class is on the classpath, so
                    // apps without the library skip it.
                    if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
                        String language = Utils.convertAIHelpLanguage(lang);
                        AIHelpSupport.updateSDKLanguage(language);
                    }
                }
            });
        } else if (v.getId() == R.id.btn_help) {
            GTAnalytics.getInstance().ggidCustomEvent(EventName.CLICK_SUPPORT_BTN.eventName(), new HashMap<>());
            // Opens a full-screen web notification controller. Completion dismisses it, and errors
            // are ignored.
            UserNewNotificationViewController userNotificationViewController = new UserNewNotificationViewController(R.layout.gt_new_webview, "https://about.example/gg", new UserNotificationListener() {
                @Override
                public void onComplete() {
                    GTSDK.shared.dismissController();
                }

                @Override
                public void onError(Error error) {
                }
            });

            GTSDK.shared.presentControllerFullUIWithoutMargin(userNotificationViewController);

        } else {
            // The loading indicator shown here is dismissed by onSuccess or onFail when the
            // adapter answers.
            Utils.showLoading();
            GTLoginButton button = (GTLoginButton) v;
            GTAnalytics.getInstance().ggidTrackLoginBtnClicked(button.loginInfo.intType);
            login(button.loginInfo);
        }
    }

    @Override
    public void onSuccess(final UserInfo userInfo) {
        Utils.dismissLoading();
        // The bootstrap's policy (vn_policy_13) is agreed once per user before the login goes on;
        // declining it fails the login.
        P13 p13 = BootInfo.shared == null ? null : BootInfo.shared.vnP13;
        if (p13 != null && p13.isShow() && !P13API.getInstance().isAgreedP13(GTSDK.currentUserInfo().userId)) {
            new P13Dialog(MainActivity.currentActivity, p13, new P13Dialog.P13DialogListener() {
                @Override
                public void onAgree() {
                    onSuccess(userInfo);
                }

                @Override
                public void onDeny() {
                    onFail(new Error(Utils.getString(R.string.gt_p13_declined)));
                }
            }).show();
            return;
        }
        logSubmitTracking(userInfo);

        if (ExtManager.shared.extInfo != null && ExtManager.shared.isShowFormInfo()) {
            GTLoginManager.showUpdateGuestForm();
        } else {
            GTLoginManager.showProtectGuestForm(true);
        }

        sendLog(userInfo);
    }

    public static void sendLog(UserInfo userInfo) {
        // Log AppsFlyer event
        Map<String, Object> register = new HashMap<>();
        register.put("registration", userInfo.userId);
        AppsFlyerLib.getInstance().logEvent(Utils.getContext(), "registration", register);

        String type = UserInfo.stringType(userInfo.type);

        if (userInfo.ggAuthInfo != null && !Utils.isTextEmpty(userInfo.ggAuthInfo.signInMethod)) {
            type = userInfo.ggAuthInfo.signInMethod;
        }

        sendLogLoginSuccess(userInfo, userInfo.userId, type, Utils.getContext(), false);

        Utils.printLog("userID: " + userInfo.userId);
    }


    @Override
    public void onFail(final Error error) {
        Utils.dismissLoading();

        UserInfo currentUserInfo = GTSDK.currentUserInfo();
        // send log fail write log
        sendLogLoginFail(currentUserInfo, GTLoginManager.currentloginType, Utils.getContext(), "-1", error.getMessage());

        GTLoginManager.logout(Utils.getActivity(), false);

        Utils.showAlert(error.getMessage(), R.string.ok, new GTDialog.GTDialogAction() {
            @Override
            public void handle() {
                handleLoginFail(error);
            }
        });
    }

    public void login(int loginType) {
        // Maps a numeric type to its code and looks up the channel. It only records the channel;
        // the actual login starts later, when initUI sees loginInfo set. Unknown types go to
        // Utils.throwException.
        String channel = UserInfo.stringType(loginType);
        LoginInfo info = getLoginInfo(channel);

        if (info == null) {
            String mess = channel + " (" + loginType + ") login type does not support";

            Utils.throwException(new Exception(mess));
        } else {
            this.loginInfo = info;
        }
    }


    protected void login(LoginInfo loginInfo) {
        // Resolves the adapter class by name, for example "GuestLoginAdapter" becomes
        // "vng.com.gtsdk.login.adapter.GuestLoginAdapter". A missing adapter ends in
        // AssertionError.
        Utils.showLoading();
        String adapter = "vng.com.gtsdk.login.adapter." + loginInfo.adapter;

        Utils.printLog("LoginAdapter: " + adapter);

        LoginAdapter loginAdapter = LoginAdapter.create(adapter, loginViewType);
        if (loginAdapter == null) {
            throw new AssertionError();
        }

        this.loginAdapter = loginAdapter;

        this.loginAdapter.rootActivity = this.rootActivity;

        // A saved user of the same type means the session is refreshed through updateSession;
        // without one, create starts a fresh login. Both report back to this controller.
        UserInfo userInfo = UserInfo.loadUserWithType(loginInfo.intType);

        if (userInfo == null) {
            Utils.printLog("Create User");

            this.loginAdapter.create(this);
        } else {
            Utils.printLog("Update User Session");

            this.loginAdapter.updateSession(userInfo, this);
        }

        // Registers the warning listener after the adapter flow has been started, so callbacks
        // such as onLoginLine and onLoginGuest land here.
        this.loginAdapter.setWarningLoginDialogListener(this);
    }

    protected void handleLoginSuccess(UserInfo info) {
        // Forwards the result to the outer listener, then closes the SDK UI.
        listener.onSuccess(info);
        GTSDK.shared.close();
    }

    protected void handleLoginFail(Error error) {
        // Forwards the error to the outer listener, then closes the SDK UI. onFail reaches this
        // only after its alert is dismissed.
        listener.onFail(error);
        GTSDK.shared.close();
    }

    protected void getCountry() {
        // First step of the pre-login chain: country, then language, then bootstrap, then notice,
        // then ban, then UI. Cached RESPONSEIP info is used without a request; otherwise
        // requestCountry fetches it.
        Utils.printLog("check IP");

        GTSDK.shared.showHub();

        IPInfo ipInfo = (IPInfo) Utils.loadModel("RESPONSEIP", IPInfo.class);

        if (ipInfo != null) {
            GTSDK.shared.hideHud();

            GTSDK.shared.gameInfo.country.name = ipInfo.country;
            GTSDK.shared.gameInfo.country.country_code = ipInfo.country_code;
            GTSDK.shared.gameInfo.country.country_login = ipInfo.country_login;

            // A supported country language becomes the default after conversion; any other value
            // falls back to "en".
            if (Utils.checkSupportLanguage(ipInfo.country_language)) {
                GTSDK.shared.gameInfo.language.Default = Utils.convertLanguage(ipInfo.country_language);
            } else {
                GTSDK.shared.gameInfo.language.Default = "en";
            }

            updateLanguage();
        } else {
            requestCountry();
        }
    }

    private void requestCountry() {
        // On success it hides the hub and continues with updateLanguage. On failure it hides the
        // hub and shows a retry alert that calls this method again, so the chain repeats until a
        // request succeeds.
        RequestListenerSynchronize listener = new RequestListenerSynchronize<IPInfo>() {
            @Override
            public void success(IPInfo ipInfo) {
                GTSDK.shared.hideHud();
                updateLanguage();
            }

            @Override
            public void fail(final Error error) {
                GTSDK.shared.hideHud();

                Utils.showAlert(Utils.getString(R.string.notice), error.getMessage(), Utils.getString(R.string.retry), new GTDialog.GTDialogAction() {
                    @Override
                    public void handle() {
                        requestCountry();
                    }
                });
            }
        };

        SynchronizeBlock.get(RequestCountrySynchronize.class).request(listener, true);
    }

    private void updateLanguage() {
        // Compares the locale stored by LocaleHelper with the current SDK language. If they
        // differ, it saves the new one, closes the SDK UI and restarts the same entry point: auto
        // login, direct login with the same type, or the login form when the view type is a form
        // or null. On the restarted run the two values match, so the chain reaches the bootstrap
        // step.
        Context ctx = Utils.getActivity();
        String localeLanguage = LocaleHelper.getLanguage(ctx);

        String selectedLanguage = Utils.getCurrentLanguage();

        if (!selectedLanguage.equals(localeLanguage)) {
            LocaleHelper.saveLanguage(ctx, selectedLanguage);

            GTSDK.shared.close(new GTSDK.FinishActivityCallback() {
                @Override
                public void onSuccess() {
                    if (loginViewType != null && !(loginViewType instanceof ShowFormLoginViewType)) {
                        if (loginViewType instanceof AutoLoginViewType) {
                            GTLoginManager.autoLogin(Utils.getActivity(), GTLoginManager.shared.loginListener);
                        } else if (loginViewType instanceof DirectLoginViewType) {
                            GTLoginManager.directLogin(Utils.getActivity(), ((DirectLoginViewType) loginViewType).getLoginType(), GTLoginManager.shared.loginListener);
                        }
                    } else {
                        GTLoginManager.showLogin(Utils.getActivity(), GTLoginManager.shared.loginListener);
                    }
                }
            });
        } else {
            getBootstrap();
        }
    }

    /**
     * Hook for subclasses; by default it only requests bootstrap.
     */
    protected void getBootstrap() {
        requestBootstrap();
    }

    /**
     * Empty hook that requestBootstrap calls before sending, where subclasses can adjust login
     * channels.
     */
    protected void setUpdateLoginChannel() {

    }

    private void requestBootstrap() {
        // On success the reply becomes BootInfo.shared and this controller's bootInfo, then the
        // notice and ban checks run. The hub stays visible until initUI or the direct login path.
        setUpdateLoginChannel();
        GTSDK.shared.showHub();

        RequestBootstrapSynchronize requestBootstrap = SynchronizeBlock.get(RequestBootstrapSynchronize.class);

        RequestListenerSynchronize listener = new RequestListenerSynchronize<BootInfo>() {
            @Override
            public void success(BootInfo object) {
                BootInfo.shared = object;
                bootInfo = BootInfo.shared;
                checkNotifyAtLocal();
            }

            @Override
            public void fail(final Error error) {
                GTSDK.shared.hideHud();

                // A bootstrap-specific error still carries a BootInfo. The chain then goes
                // straight to initUI and skips the notice and ban checks. Any other error offers a
                // retry that calls requestBootstrap again.
                if (error instanceof RequestBootstrapErrorSynchronize) {
                    BootInfo bootInfo = ((RequestBootstrapErrorSynchronize) error).getBootInfo();

                    BootInfo.shared = bootInfo;

                    BaseLoginViewController.this.bootInfo = BootInfo.shared;

                    initUI();
                } else {
                    Utils.showAlert(Utils.getString(R.string.notice), error.getMessage(), Utils.getString(R.string.retry), new GTDialog.GTDialogAction() {
                        @Override
                        public void handle() {
                            requestBootstrap();
                        }
                    });
                }
            }
        };

        requestBootstrap.request(listener, true);
    }

    public void logSubmitTracking(UserInfo userInfo) {
        // Posts Tracking.submitTracking to the root URL with no listener, so the result is never
        // checked. Country fields come from gameInfo, which getCountry fills. idfv is always sent
        // empty.
        HashMap<String, String> params = new HashMap<>();
        params.put("do", "Tracking.submitTracking");
        params.put("firstInstallTime", GTInstallation.id(Utils.getContext()));
        params.put("package", Utils.getContext().getApplicationInfo().packageName);
        params.put("userID", userInfo.userId);
        params.put("idfv", "");
        params.put("idfa", Utils.getAdvertisingID());
        params.put("country_code", GTSDK.shared.gameInfo.country.country_code);
        params.put("country_login", GTSDK.shared.gameInfo.country.country_login);
        params.put("country", GTSDK.shared.gameInfo.country.name);


        Request.post(Utils.getRootURL(), params, null);
    }

    /**
     * Builds the Log.writeLog parameters and sends them through Request.sendLog. If that fails, it
     * retries once with a plain Request.post of the same map, and a second failure is ignored. Any
     * exception while building is caught and only printed, so a failed log never interrupts login.
     * isActiveAction adds action=active; sendLog passes false.
     */
    public static void sendLogLoginSuccess(final UserInfo userInfo, final String userID, final String type, final Context ctx, final boolean isActiveAction) {
        try {
            String fbOauthen = "";
            final HashMap<String, String> params = new HashMap<String, String>();
            String regId = "",
                    gameversion = "", resolution = "", AF_version = "", AdId = "";

            // Optional values are gathered in one try block. If one call throws, the values not
            // yet read stay "". For example, if getSdkVersion throws, resolution and AdId remain
            // empty.
            try {
                regId = Utils.loadDeviceToken();
                gameversion = GTSDK.shared.gameInfo.gameVersion;
                AF_version = AppsFlyerLib.getInstance().getSdkVersion();
                resolution = DeviceUtil.getScreenResolutionForLog(Utils.getContext());
                AdId = Utils.getAdID();

            } catch (Exception e) {
            }
            Utils.printLog("Device_Token: " + regId);

            params.put("country", GTSDK.shared.gameInfo.country.name);
            params.put("device_token", regId);
            params.put("do", "Log.writeLog");
            params.put("os", Build.VERSION.RELEASE);
            params.put("device", Build.MODEL);
            params.put("userID", userID);
            // Combines the channel with the login country, for example "GU" and "VN" give "GU_VN".
            params.put("type", type + "_" + GTSDK.shared.gameInfo.country.country_login);
            // Falls back to the advertising id stored under "GAID" when getAdID returns an empty
            // value.
            params.put("advertising_id", TextUtils.isEmpty(AdId) ? Utils.loadString("GAID") : AdId);
            params.put("sdk_version", GTSDK.getVersion());
            params.put("device_os", "android");
            params.put("game_version", gameversion);
            params.put("af_version", AF_version);
            params.put("resolution", resolution);
            params.put("package_name", ctx.getPackageName());
            params.put("iid", DeviceUtil.getIID(ctx));
            params.put("device_id", DeviceUtil.getIID(ctx));
            params.put("idfv", "");
            params.put("idfa", Utils.getAdvertisingID());
            params.put("country_code", GTSDK.shared.gameInfo.country.country_code);
            params.put("country_login", GTSDK.shared.gameInfo.country.country_login);
            params.put("country", GTSDK.shared.gameInfo.country.name);

            if (isActiveAction) params.put("action", "active");

            try {
                // A null AppsFlyer id is sent as "". device_info is added only when both calls
                // finish without an exception.
                String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(ctx);
                if (appsFlyerId == null) {
                    params.put("appFlyer_id", "");
                } else {
                    params.put("appFlyer_id", appsFlyerId);
                }

                String deviceListing = DeviceUtil.getDeviceListing();
                params.put("device_info", deviceListing);
            } catch (Exception e) {
                params.put("appFlyer_id", "");
            }

            params.put("referrer", "");
            params.put("channel", "");

            // Add Facebook account fields
            String fbAccessTokenForBussiness = "";
            String fbEmail = "";
            // Account fields are filled only for "FB" users. A value that is empty or the literal
            // text "null" is sent as "", for example an email of "null" becomes "".
            if ("FB".equals(UserInfo.stringType(userInfo.type))) {
                if (!TextUtils.isEmpty(userInfo.tokenForBusiness) && !"null".equals(userInfo.tokenForBusiness)) {
                    fbAccessTokenForBussiness = userInfo.tokenForBusiness;
                }

                if (!TextUtils.isEmpty(userInfo.email) && !"null".equals(userInfo.email)) {
                    fbEmail = userInfo.email;
                }

                if (!TextUtils.isEmpty(userInfo.token) && !"null".equals(userInfo.token)) {
                    fbOauthen = userInfo.token;
                }
            }

            params.put("fbAccessTokenForBussiness", fbAccessTokenForBussiness);
            params.put("fbEmail", fbEmail);
            params.put("oauthen", fbOauthen);

            // add lang
            params.put("lang", Utils.getCsLanguage());
            params.put("buildVersion", Utils.getAppVersionName());

            Request.sendLog("/", params, new RequestListener() {
                @Override
                public void success(JSONObject response) {
                    Utils.printLog("Successfully sent log ===> 'writelog'");
                }

                @Override
                public void fail(Error error) {
                    // retry with a plain post
                    Request.post("/", params, new RequestListener() {
                        @Override
                        public void success(JSONObject response) {
                            Utils.printLog("Successfully sent log third ===> 'writelog'");
                        }

                        @Override
                        public void fail(Error error) {
                        }
                    });
                }
            });
            Utils.printLog("Successfully sent log ===> 'writelog'");
        } catch (Exception e) {
            Utils.printLog("Failed to send log: " + e.getMessage());
        }
    }

    public static void sendLogLoginFail(final UserInfo userInfo, final String type, final Context ctx, final String sdk_errorCode, final String sdk_errorMessage) {
        // Sends only when a user with a non-empty userId exists; otherwise it just prints a local
        // message. The parameters match the success log, except the action is Log.writeLoginFailed
        // and the error code and message are added.
        try {
            if (userInfo != null) {
                if (!TextUtils.isEmpty(userInfo.userId)) {
                    String fbOauthen = "";
                    final HashMap<String, String> params = new HashMap<String, String>();
                    String regId = "", gameversion = "", AF_version = "", resolution = "", AdId = "";

                    // Same partial-default rule as the success log: values not reached before an
                    // exception stay "".
                    try {
                        regId = Utils.loadDeviceToken();
                        gameversion = GTSDK.shared.gameInfo.gameVersion;
                        AF_version = AppsFlyerLib.getInstance().getSdkVersion();
                        resolution = DeviceUtil.getScreenResolutionForLog(Utils.getContext());
                        AdId = Utils.getAdID();

                    } catch (Exception e) {
                    }
                    Utils.printLog("Device_Token: " + regId);

                    params.put("country", GTSDK.shared.gameInfo.country.name);
                    params.put("device_token", regId);
                    params.put("do", "Log.writeLoginFailed");
                    params.put("os", Build.VERSION.RELEASE);
                    params.put("device", Build.MODEL);
                    params.put("type", type + "_" + GTSDK.shared.gameInfo.country.country_login);
                    params.put("advertising_id", TextUtils.isEmpty(AdId) ? Utils.loadString("GAID") : AdId);
                    params.put("sdk_version", GTSDK.getVersion());
                    params.put("device_os", "android");
                    params.put("game_version", gameversion);
                    params.put("af_version", AF_version);
                    params.put("resolution", resolution);
                    params.put("package_name", ctx.getPackageName());
                    params.put("iid", DeviceUtil.getIID(ctx));
                    params.put("device_id", DeviceUtil.getIID(ctx));
                    params.put("sdk_errorCode", sdk_errorCode);
                    params.put("sdk_errorMessage", sdk_errorMessage);
                    params.put("idfv", "");
                    params.put("idfa", Utils.getAdvertisingID());
                    params.put("country_code", GTSDK.shared.gameInfo.country.country_code);
                    params.put("country_login", GTSDK.shared.gameInfo.country.country_login);
                    params.put("country", GTSDK.shared.gameInfo.country.name);

                    try {
                        String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(ctx);
                        if (appsFlyerId == null) {
                            params.put("appFlyer_id", "");
                        } else {
                            params.put("appFlyer_id", appsFlyerId);
                        }

                        String deviceListing = DeviceUtil.getDeviceListing();
                        params.put("device_info", deviceListing);
                    } catch (Exception e) {
                        params.put("appFlyer_id", "");
                    }

                    params.put("referrer", "");
                    params.put("channel", "");

                    // add lang
                    params.put("lang", Utils.getCsLanguage());
                    params.put("buildVersion", Utils.getAppVersionName());

                    // Add Facebook account fields
                    String fbAccessTokenForBussiness = "";
                    String fbEmail = "";
                    if ("FB".equals(UserInfo.stringType(userInfo.type))) {
                        if (!TextUtils.isEmpty(userInfo.tokenForBusiness) && !"null".equals(userInfo.tokenForBusiness)) {
                            fbAccessTokenForBussiness = userInfo.tokenForBusiness;
                        }

                        if (!TextUtils.isEmpty(userInfo.email) && !"null".equals(userInfo.email)) {
                            fbEmail = userInfo.email;
                        }

                        if (!TextUtils.isEmpty(userInfo.token) && !"null".equals(userInfo.token)) {
                            fbOauthen = userInfo.token;
                        }
                    }

                    params.put("fbAccessTokenForBussiness", fbAccessTokenForBussiness);
                    params.put("fbEmail", fbEmail);
                    params.put("oauthen", fbOauthen);
                    params.put("userID", userInfo.userId);
                    // Same delivery as the success log: sendLog first, then one plain post on
                    // failure, and a second failure is ignored.
                    Request.sendLog("/", params, new RequestListener() {
                        @Override
                        public void success(JSONObject response) {
                            Utils.printLog("Successfully sent log ===> 'writelog'");
                        }

                        @Override
                        public void fail(Error error) {
                            // retry with a plain post
                            Request.post("/", params, new RequestListener() {
                                @Override
                                public void success(JSONObject response) {
                                    Utils.printLog("Successfully sent log third ===> 'writelog'");
                                }

                                @Override
                                public void fail(Error error) {
                                }
                            });
                        }
                    });
                    Utils.printLog("Successfully sent log ===> 'writelog'");
                } else Utils.printLog("Failed to send log: No userID");

            } else Utils.printLog("Failed to send log: No userID");
        } catch (Exception e) {
            Utils.printLog("Failed to send log: " + e.getMessage());
        }
    }


    private void checkNotifyAtLocal() {
        // When the bootstrap asks for a notice, it is shown first, and the ban check runs only
        // after the player dismisses it.
        if (bootInfo.notifyShow) {
            Utils.showAlert(bootInfo.notifyMessage, R.string.ok, new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    checkBan();
                }
            });
        } else {
            checkBan();
        }
    }

    private void checkBan() {
        // A banned player gets an alert with the server's text and button. Pressing the button
        // opens banUrl in a browser and then fails the login through onFail, which logs out and,
        // after its own alert, tells the outer listener. Players who are not banned continue to
        // initUI.
        if (bootInfo.banBanned) {
            Utils.showAlert(null, bootInfo.banNotify, bootInfo.banButton, new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bootInfo.banUrl));
                    Utils.getActivity().startActivity(browserIntent);

                    onFail(new Error("You was banned."));
                }
            });
        } else {
            initUI();
        }
    }

    protected void initUI() {
        // A preselected channel logs in at once, leaving the view hidden. Otherwise the rows of
        // channel buttons are built from bootInfo.
        if (loginInfo != null) {
            login(loginInfo);
        } else {
            // Buttons are 40 dp tall with 5 dp margins and weight 1, so buttons in one row share
            // its width equally. With a density of 2, each button is 80 px tall with 10 px
            // margins.
            final float density = GTSDK.shared.density;
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (40 * density),
                    1.0f
            );

            int s = (int) (5 * density);

            //add margin button
            buttonParams.setMargins(s, s, s, s);

            Context context = Utils.getContext();

            final LinearLayout content = view.findViewById(R.id.content);

            // At least one channel code must be recognized, since the row count is read from the
            // last button of the list. Buttons keep their bootstrap row, so the last one holds the
            // highest row index.
            ArrayList<GTLoginButton> buttons = parseLoginButton(context, bootInfo.loginChannels);

            final int lines = buttons.get(buttons.size() - 1).getLine();

            // The loop includes the last index. For example, channels [["GU","FB"],["GG"]] give
            // two rows, the first with two buttons.
            for (int l = 0; l <= lines; l++) {
                LinearLayout lineContent = new LinearLayout(context);
                lineContent.setLayoutParams(params);
                lineContent.setOrientation(LinearLayout.HORIZONTAL);

                ArrayList<GTLoginButton> btnInLine = getLoginButtonByLineIndex(buttons, l);

                for (GTLoginButton button : btnInLine) {
                    lineContent.addView(button, buttonParams);
                }

                content.addView(lineContent);
            }

            // The view is shown and the hub hidden only after every row is added, so the player
            // never sees a half-built list.
            setupSupportView();

            view.setVisibility(View.VISIBLE);

            GTSDK.shared.hideHud();
        }
    }

    protected void setupSupportView() {
        // The support entry is shown only when isShowSupport is exactly "1" and at least one
        // support channel exists. A null flag hides it.
        View supportView = view.findViewById(R.id.viewSupport);
        if (bootInfo.isShowSupport != null &&
                bootInfo.isShowSupport.equals("1") &&
                bootInfo.supportChannels.length > 0) {
            supportView.setOnClickListener(this);
            supportView.setVisibility(View.VISIBLE);
        } else
            supportView.setVisibility(View.GONE);
    }

    private ArrayList<GTLoginButton> parseLoginButton(Context context, String[][] loginChannel) {
        // Walks bootInfo.loginChannels row by row. Unknown codes are skipped but the original row
        // and column are kept, so indexes can have gaps. For example, ["XX","GU"] yields one
        // button at index 1.
        ArrayList<GTLoginButton> result = new ArrayList<GTLoginButton>();

        for (int line = 0; line < bootInfo.loginChannels.length; line++) {
            String[] channels = bootInfo.loginChannels[line];

            for (int index = 0; index < channels.length; index++) {
                LoginInfo info = getLoginInfo(channels[index]);

                if (info != null) {
                    GTLoginButton btn = getLoginButton(context, info, line, index, bootInfo.loginChannels.length);
                    result.add(btn);
                }
            }
        }
        return result;
    }

    /**
     * Overridable factory. totalLines is not used here but is passed so subclasses can size or
     * style buttons per row count. Each button routes its clicks to onClick.
     */
    protected GTLoginButton getLoginButton(Context context, LoginInfo loginInfo, int line, int index, int totalLines) {
        GTLoginButton btn = new GTLoginButton(context, loginInfo, LoginButtonMode.DEFAULT, line, index);
        btn.setOnClickListener(this);
        return btn;
    }

    // Buttons are ordered by line, so stop at the first one past the requested line
    private ArrayList<GTLoginButton> getLoginButtonByLineIndex(ArrayList<GTLoginButton> buttons, int line) {
        ArrayList<GTLoginButton> result = new ArrayList<>();

        for (int i = 0; i < buttons.size(); i++) {
            GTLoginButton button = buttons.get(i);
            int btnLine = button.getLine();

            if (btnLine >= line) {
                if (btnLine > line) {
                    break;
                }

                result.add(button);
            }
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginLine() {
        String adapter = "vng.com.gtsdk.login.adapter.LineLoginAdapter";

        Utils.printLog("LoginAdapter: " + adapter);

        LoginAdapter loginAdapter = LoginAdapter.create(adapter, loginViewType);
        if (loginAdapter == null) {
            throw new AssertionError();
        }

        this.loginAdapter = loginAdapter;

        int typeLoginLine = 6;
        UserInfo userInfo = UserInfo.loadUserWithType(typeLoginLine);

        if (userInfo == null) {
            Utils.printLog("Create User");

            this.loginAdapter.create(this);
        } else {
            Utils.printLog("Update User Session");

            this.loginAdapter.updateSession(userInfo, this);
        }
    }


    @Override
    public void onLoginGuest() {
    }
}
