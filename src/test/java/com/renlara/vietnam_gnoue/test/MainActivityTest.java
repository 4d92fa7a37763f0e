/*
 * Drives the demo game screen end to end: each test starts MainActivity through start, which
 * answers the SDK's permission disclosure, then presses the screen's buttons by their visible
 * label and reads results from the toasts the game shows. When a button makes the SDK open its own
 * screen, openSdkScreen builds that activity from the started intent. tap presses a channel button
 * there, answered handles the policy dialog and waits for the toast, and closed tears the screen
 * down. freshSdk clears static SDK state before each test, and resetServer resets the server after
 * it, so logins, permission answers and queued requests don't carry from one test into the next.
 */
package com.renlara.vietnam_gnoue.test;

import static vng.com.gtsdk.SdkTestCase.serverGot;
import static vng.com.gtsdk.SdkTestCase.stub;
import static vng.com.gtsdk.SdkTestCase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import net.aihelp.config.FaqConfig;
import net.aihelp.init.AIHelpSupport;
import com.meltevia.integrate.MelteviaSDK;
import com.meltevia.integrate.api.SDKMeltevia;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.helper.SDKHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import vn.com.quadeno.gg.ggsigninsdk.GgSignInSDK;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.SdkTestCase;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.interfaces.IPermissionRequestStatus;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.core.view.GTLoginButton;
import vng.com.gtsdk.core.view.P13Dialog;
import vng.com.gtsdk.gtloginkit.ViewController.EmailLoginViewController;

/**
 * The demo game screen, the app's launcher, as the player uses it: the manifest's Application
 * reaches the channel, the screen initialises the SDK (A1), and each of its buttons (A2-A13)
 * against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshSdk() throws Exception {
        // GTSDK.shared and the SDK MainActivity's currentActivity are statics that outlive a test
        // in the same JVM; nulling them makes each test begin with an uninitialised SDK.
        GTSDK.shared = null;
        vng.com.gtsdk.core.MainActivity.currentActivity = null;
        // The two permission-status fields are private statics, so reflection puts each back to
        // idle; otherwise a request answered in one test would still look answered in the next.
        for (String name : new String[]{"permissionRequestStatus", "gamePermissionRequestStatus"}) {
            Field field = GTSDK.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, new IPermissionRequestStatus.PermissionRequestIdle());
        }
        // Clears the request blocks SdkTestCase holds and the channel's cached loginResult, so no
        // earlier login reaches this test.
        SdkTestCase.clearRequestBlocks();
        SDKHelper.loginResult = null;
        // The guest channel's GG sign-in needs GgSignInSDK initialised with the application before
        // any login runs.
        GgSignInSDK.INSTANCE.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Opens the screen and answers the SDK's permission disclosure: accept (and grant) or deny.
     */
    private MainActivity start(boolean accept) {
        // setup() takes the screen to resumed, and the SDK init it triggers starts
        // PermissionActivity; the next started intent must be that activity, or the assertion
        // fails.
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
        // The disclosure is the latest dialog: btnOK goes on to the permission request, while
        // btnDeny ends init without one, which is how deniedPermissionsReportInitFailure gets its
        // failure toast.
        ShadowDialog.getLatestDialog().findViewById(accept ? vng.com.gtsdk.R.id.btnOK : vng.com.gtsdk.R.id.btnDeny).performClick();
        if (accept) {
            ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
            // Robolectric does not answer permission requests, so the result is fed back by hand;
            // a new int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested
            // permission counts as granted.
            permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        }
        // Runs the posted callbacks so the init toast is already shown when the caller reads it.
        ShadowLooper.idleMainLooper();
        return game;
    }

    private static void click(MainActivity game, int text) {
        // Buttons are found by their label from the game's string resources, not by id;
        // performClick must report a handled click, and idling then runs whatever the click
        // posted.
        View button = find(game.getWindow().getDecorView(), game.getString(text));
        assertTrue(button.performClick());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first TextView (buttons included) whose text equals
     * text, or null when no view in the tree matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @After
    public void resetServer() throws Exception {
        // SdkTestCase.settle runs before the /reset stub is sent, so the server is reset only
        // after the test's last calls.
        SdkTestCase.settle();
        stub("/reset", "{}");
    }

    /**
     * The SDK's screen (vng.com.gtsdk.core.MainActivity) the last call from the game opened.
     */
    private static ActivityController<vng.com.gtsdk.core.MainActivity> openSdkScreen(MainActivity game) {
        Intent intent;
        // Intents with no component, such as implicit ones the game starts, are skipped until the
        // first explicit intent, which must be the SDK's screen.
        do {
            intent = shadowOf(game).getNextStartedActivity();
        } while (intent.getComponent() == null);
        assertEquals(vng.com.gtsdk.core.MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() resumes the screen so that its content and channel buttons get built.
        return Robolectric.buildActivity(vng.com.gtsdk.core.MainActivity.class, intent).setup();
    }

    /**
     * The login button, then a new email account registered on the login screen; answers the
     * toast the game shows.
     */
    private static String loginWithNewEmail(MainActivity game) throws Exception {
        click(game, R.string.channel_show_login);
        return registerOn(openSdkScreen(game), true);
    }

    /**
     * A new email account registered on the login screen (see answered); answers the game's toast.
     */
    private static String registerOn(ActivityController<vng.com.gtsdk.core.MainActivity> screen, boolean acceptPolicy) throws Exception {
        // Choosing the email channel changes the SDK's view controller asynchronously, so waitFor
        // polls until the EmailLoginViewController is current.
        tap(screen, "EM");
        waitFor(() -> GTSDK.shared.currentViewController() instanceof EmailLoginViewController);
        View form = GTSDK.shared.currentViewController().getView();
        // The form's register button replaces the current controller, so the registration view is
        // read afresh rather than taken from form.
        form.findViewById(vng.com.gtsdk.R.id.btnRegister).performClick();
        // A System.nanoTime address makes every call register a new account, so repeated logins
        // and the five retries never reuse an email; both password fields must match.
        View register = GTSDK.shared.currentViewController().getView();
        ((EditText) register.findViewById(vng.com.gtsdk.R.id.txtEmail)).setText("player" + System.nanoTime() + "@mail.example");
        ((EditText) register.findViewById(vng.com.gtsdk.R.id.txtPassword)).setText("secret1");
        ((EditText) register.findViewById(vng.com.gtsdk.R.id.txtRePassword)).setText("secret1");
        register.findViewById(vng.com.gtsdk.R.id.btnRegister).performClick();
        return answered(screen, acceptPolicy);
    }

    /**
     * The login button, then the guest channel: its GG play-now page (the GG SDK's adapter
     * activity, the Custom Tab and the page's redirect back); answers the game's toast.
     */
    private static String loginAsGuest(MainActivity game) throws Exception {
        click(game, R.string.channel_show_login);
        ActivityController<vng.com.gtsdk.core.MainActivity> screen = openSdkScreen(game);
        tap(screen, "GU");
        // The guest channel opens the GG play-now page; signInOnGgPage plays through it before the
        // policy dialog and the toast are handled.
        SdkTestCase.signInOnGgPage(null);
        return answered(screen, true);
    }

    /** Taps the login screen's button of a channel ("EM", "GU"...). */
    private static void tap(ActivityController<vng.com.gtsdk.core.MainActivity> screen, String channel) throws Exception {
        // Toast and dialog shadows are reset so that answered waits for this login's toast or
        // dialog, not one left from earlier.
        ShadowToast.reset();
        ShadowDialog.reset();
        ViewGroup content = screen.get().findViewById(vng.com.gtsdk.R.id.content);
        // The channel buttons are added after the screen has loaded, so this waits for the first
        // row before searching.
        waitFor(() -> content.getChildCount() > 0);
        // Buttons sit in rows inside content, and every child of a row is cast to GTLoginButton;
        // each whose loginInfo.type equals channel is clicked.
        for (int row = 0; row < content.getChildCount(); row++) {
            ViewGroup line = (ViewGroup) content.getChildAt(row);
            for (int i = 0; i < line.getChildCount(); i++) {
                if (channel.equals(((GTLoginButton) line.getChildAt(i)).loginInfo.type)) {
                    line.getChildAt(i).performClick();
                }
            }
        }
    }

    /**
     * Accepts or declines the policy the bootstrap asks the player to accept after a login, then
     * answers the toast the game shows once the login screen is done.
     */
    private static String answered(ActivityController<vng.com.gtsdk.core.MainActivity> screen, boolean acceptPolicy) throws Exception {
        // Waits for whichever comes first, the game's toast or the P13Dialog policy dialog; if the
        // toast comes first the dialog step is skipped.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() instanceof P13Dialog);
        if (ShadowDialog.getLatestDialog() instanceof P13Dialog) {
            // Accepting takes the checkbox ticked before btnOK is pressed.
            if (acceptPolicy) {
                ((CheckBox) ShadowDialog.getLatestDialog().findViewById(vng.com.gtsdk.R.id.checkbox)).setChecked(true);
                ShadowDialog.getLatestDialog().findViewById(vng.com.gtsdk.R.id.btnOK).performClick();
            } else {
                // Denying brings up a GTDialog, and the first button in its viewButton is pressed
                // to carry on; failedLoginIsRetriedAtMostFiveTimes uses this path to make each
                // login fail.
                ShadowDialog.getLatestDialog().findViewById(vng.com.gtsdk.R.id.btnDeny).performClick();
                waitFor(() -> ShadowDialog.getLatestDialog() instanceof GTDialog);
                ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(vng.com.gtsdk.R.id.viewButton)).getChildAt(0).performClick();
            }
            // The game's toast still arrives asynchronously after the dialog is answered.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        }
        closed(screen);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The SDK's screen, done, is gone. */
    private static void closed(ActivityController<vng.com.gtsdk.core.MainActivity> screen) {
        // The SDK screen must have called finish itself; the controller then drives pause, stop
        // and destroy, and idling runs the callbacks that follow.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startInitialisesTheSdkThroughTheChannel() {
        // The runner builds the Application named in the manifest; the test checks it is the app's
        // own class before the screen starts.
        assertEquals(com.renlara.vietnam_gnoue.Application.class, RuntimeEnvironment.getApplication().getClass());
        start(true);
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionsReportInitFailure() {
        start(false);
        // After the denial the init callback reports error code -1 with the message text shown
        // here.
        assertEquals("初始化失败：errorCode-1,message:unkown", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quitAndBackAskBeforeLeaving() {
        MainActivity game = start(true);
        click(game, R.string.channel_quit);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您确定要退出游戏吗？", shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the quit dialog and the game keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        // The back key raises the same confirmation dialog instead of closing the screen.
        game.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void payWithoutLoggedInUserFails() {
        MainActivity game = start(true);
        // With no logged-in user, pay fails straight away with a toast naming the null UserID, and
        // no SDK screen is opened.
        click(game, R.string.channel_pay);
        assertEquals("支付失败：errorMsg:UserID null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginHandsTheUserToTheGameAndItsEventsAndCustomerService() throws Exception {
        MainActivity game = start(true);
        String toast = loginAsGuest(game);
        assertTrue(toast, toast.startsWith("登录成功"));
        // The channel's login result and GTSDK's current user share one userId, and the toast's
        // JSON carries that id, the SDK session id as token, and userType 11 for this guest login.
        LoginResult login = MelteviaSDK.getLoginResult();
        assertEquals(GTSDK.currentUserInfo().userId, login.getUserId());
        assertTrue(toast.contains("\"userId\":\"" + login.getUserId() + "\""));
        assertTrue(toast.contains("\"token\":\"" + GTSDK.currentUserInfo().sessionId + "\""));
        assertTrue(toast, toast.contains("\"userType\":11"));

        // AppsFlyerLib's recorded events are cleared so that index 0 is the event sent by the
        // game-event button.
        AppsFlyerLib.getInstance().events.clear();
        click(game, R.string.channel_game_event);
        waitFor(() -> !AppsFlyerLib.getInstance().events.isEmpty());
        AppsFlyerLib.Event event = AppsFlyerLib.getInstance().events.get(0);
        assertEquals("login", event.name);
        assertEquals(login.getUserId(), event.values.get("uid"));
        // The role id 9527 and the description come from the game's event button, not from the
        // login.
        assertEquals("9527", event.values.get("roleid"));
        assertEquals("登录描述", event.values.get("eventDescribe"));
        // The same event must also reach AppEventsLogger with the uid parameter set.
        waitFor(() -> AppEventsLogger.EVENTS.stream().anyMatch(e -> login.getUserId().equals(e.parameters.getString("uid"))));
        // Each of the three sockets has to receive a "message" carrying the uid and role id;
        // waitFor polls until serverGot finds all the fragments.
        for (String socket : new String[]{"/sdk/", "/sdk-google/", "/sdk-facebook/"}) {
            waitFor(() -> serverGot("\"ws\": \"message\"", socket, "\"uid\": \"" + login.getUserId() + "\"", "\"roleid\": \"9527\""));
        }

        click(game, R.string.channel_open_customer);
        assertEquals("openCustomerService", ShadowToast.getTextOfLatestToast());
        // The customer-service button opens AIHelp's all-FAQ-sections entry, with the welcome
        // message taken from the game's resources.
        AIHelpSupport.Request faq = AIHelpSupport.getLastRequest();
        assertEquals("showAllFAQSections", faq.entry);
        assertEquals(game.getString(R.string.aihelp_wecome_message), ((FaqConfig) faq.config).conversationConfig.welcomeMessage);
    }

    @Test
    public void failedLoginIsRetriedAtMostFiveTimes() throws Exception {
        MainActivity game = start(true);
        // One click opens the first SDK screen; each later screen is started by the game itself
        // after a failure.
        click(game, R.string.channel_show_login);
        for (int attempt = 1; attempt <= 5; attempt++) {
            // acceptPolicy false declines the policy after registering, so each attempt ends in a
            // failure toast.
            String toast = registerOn(openSdkScreen(game), false);
            assertTrue(toast, toast.startsWith("登录失败"));
            // Advancing the looper by 500 ms lets the game's retry start the next SDK screen,
            // which openSdkScreen then picks up.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        // After the fifth failure every remaining started intent has no component, so no sixth SDK
        // screen was opened.
        for (Intent next; (next = shadowOf(game).getNextStartedActivity()) != null; ) {
            assertEquals(null, next.getComponent());
        }
        // Calling the user adapter's loginFail directly still reaches the game, which shows the
        // failure toast with the given message.
        SDKMeltevia.getInstance().getUserAdapter().loginFail(7, "channel refused", null);
        assertEquals("登录失败：errorMsg：channel refused", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoLoginSwitchAndLogoutGoThroughTheChannel() throws Exception {
        MainActivity game = start(true);
        loginWithNewEmail(game);
        String user = MelteviaSDK.getLoginResult().getUserId();

        ShadowToast.reset();
        // Auto login opens the SDK screen, which signs the saved user in without any input; the
        // test waits for the toast and then closes the screen.
        click(game, R.string.channel_auto_login);
        ActivityController<vng.com.gtsdk.core.MainActivity> screen = openSdkScreen(game);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        closed(screen);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录成功"));
        // Auto login keeps the same account as the earlier email login.
        assertEquals(user, MelteviaSDK.getLoginResult().getUserId());

        click(game, R.string.channel_switch_account);
        assertEquals("切换账号", ShadowToast.getTextOfLatestToast());
        // Switching account clears GTSDK's current user and opens the login screen again, where a
        // new account is registered.
        assertEquals(null, GTSDK.currentUserInfo());
        assertTrue(registerOn(openSdkScreen(game), true).startsWith("登录成功"));
        assertTrue(!user.equals(MelteviaSDK.getLoginResult().getUserId()));

        click(game, R.string.channel_logout);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        // Logout clears both the channel's login result and GTSDK's current user.
        assertEquals(null, MelteviaSDK.getLoginResult());
        assertEquals(null, GTSDK.currentUserInfo());
    }

    /**
     * The pay button; the SDK's screen alerts the outcome and closes on OK. Answers the game's
     * toast.
     */
    private static String pay(MainActivity game) throws Exception {
        // Resetting the shadows makes the waits below see only this payment's dialog and toast.
        ShadowToast.reset();
        ShadowDialog.reset();
        click(game, R.string.channel_pay);
        ActivityController<vng.com.gtsdk.core.MainActivity> screen = openSdkScreen(game);
        // The SDK screen reports the payment outcome in a dialog; the first button in its
        // viewButton closes it, and the screen then finishes.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(vng.com.gtsdk.R.id.viewButton)).getChildAt(0).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        closed(screen);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void payEndsUnpaidUntilTheStorePays() throws Exception {
        MainActivity game = start(true);
        loginWithNewEmail(game);
        // Unless BillingClient has been told it is paid, the purchase comes back cancelled with
        // code sk-9009.
        assertEquals("支付失败：errorMsg:The purchase was cancelled. [sk-9009]", pay(game));

        // setPaidForTests is static, so the finally block turns it off again for later payments
        // and tests.
        BillingClient.setPaidForTests(true);
        try {
            String paid = pay(game);
            assertTrue(paid, paid.startsWith("支付成功：result："));
            assertTrue(paid, paid.contains("\"orderId\":\"100020202\""));
        } finally {
            BillingClient.setPaidForTests(false);
        }
    }

    /** The picture a picker answers with: a content Uri whose _data column is the file. */
    public static class Pictures extends ContentProvider {
        /**
         * Static because the instance is made by Robolectric; the test sets the file before the
         * picker's result is handled.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Answers every query with one row holding only the _data column set to the file's
            // absolute path, whatever uri or projection was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void shareLinkAndPickedPictureGoToFacebook() throws Exception {
        MainActivity game = start(true);
        loginWithNewEmail(game);

        ShadowToast.reset();
        click(game, R.string.channel_share_link);
        ActivityController<vng.com.gtsdk.core.MainActivity> screen = openSdkScreen(game);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        closed(screen);

        // An 8 by 8 PNG is written to the cache dir so the picked path points to a real, decodable
        // image.
        Pictures.file = new File(game.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(Pictures.file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers Pictures under the authority pictures.test so the content Uri given back from
        // the picker resolves to it.
        Robolectric.setupContentProvider(Pictures.class, "pictures.test");
        ShadowToast.reset();
        click(game, R.string.channel_share_pic);
        // The share-picture button first starts an ACTION_GET_CONTENT picker; the result handed
        // back with the content Uri makes the game go on and open the SDK screen.
        Intent picker = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(game).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures.test/images/1")));
        screen = openSdkScreen(game);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        closed(screen);
    }

    @Test
    public void evaluationOpensTheDownloadUrlAndTalkOpensTheVoiceScreen() {
        MainActivity game = start(true);
        // A browser activity with a VIEW filter for https is registered in the package manager, so
        // the evaluation's download URL resolves to an activity.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browse");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, view);

        // With an empty JSON config, the evaluation system opens the download URL in a VIEW
        // intent.
        MelteviaSDK.openEvaluationSystem(game, "{}");
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://download.example/demo-game", opened.getDataString());

        click(game, R.string.channel_talk);
        // The talk button opens TalkDemoActivity inside the game.
        assertEquals(TalkDemoActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
