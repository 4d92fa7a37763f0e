package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.interfaces.IPermissionRequestStatus;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.usernotification.ViewController.UserNewNotificationViewController;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.core.view.GTLoginButton;
import vng.com.gtsdk.gtloginkit.ViewController.EmailLoginViewController;
import vng.com.gtsdk.gtloginkit.ViewController.EmailRegisterViewController;

/**
 * Login (D1-D5) under Robolectric against the stand-in servers (stubs/server): the login screen
 * after GTSDK.INIT, the channels' logins, autoLogin, directLogin, logout and the language picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GTLoginManagerTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final List<Object> heard = new ArrayList<>();
    protected Activity game;
    protected ActivityController<MainActivity> screen;

    protected final LoginListener listener = new LoginListener() {
        @Override
        public void onSuccess(UserInfo userInfo) {
            heard.add(userInfo);
        }

        @Override
        public void onFail(Error error) {
            heard.add(error.getMessage());
        }
    };

    @Before
    public void initSdk() throws Exception {
        GTSDK.shared = null;
        MainActivity.currentActivity = null;
        Utils.setContext(app);
        try {
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) {
        }
        Utils.saveString("", "GAID");
        Field status = GTSDK.class.getDeclaredField("permissionRequestStatus");
        status.setAccessible(true);
        status.set(null, new IPermissionRequestStatus.PermissionRequestSuccess());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GTSDK.INIT(game, new ArrayList<>(), new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }

    @After
    public void resetServer() throws Exception {
        stub("/reset", "{}");
    }

    @Test
    public void showLoginListsBootstrapChannelsThenEmailRegistersAndLogoutClearsUser() {
        GTLoginManager.showLogin(game, listener);
        ViewGroup content = openScreen().findViewById(R.id.content);
        waitFor(() -> content.getChildCount() > 0);
        assertEquals(Arrays.asList("GU", "FB", "GG", "EM", "ZM", "AP", "GGID", "CM"), channels(content));

        tapChannel("EM");
        waitFor(() -> current() instanceof EmailLoginViewController);
        current().getView().findViewById(R.id.btnRegister).performClick();
        assertTrue(current() instanceof EmailRegisterViewController);
        String email = "new" + System.nanoTime() + "@mail.example";
        fill(R.id.txtEmail, email);
        fill(R.id.txtPassword, "secret1");
        fill(R.id.txtRePassword, "secret1");
        current().getView().findViewById(R.id.btnRegister).performClick();

        UserInfo user = loggedIn(8);
        assertEquals(email, user.email);
        assertTrue(serverGot("createGameSession/email", user.userId));
        waitFor(() -> serverGot("\"do\": \"Log.writeLog\"", user.userId, "EM_VN"));

        GTLoginManager.logout(game);
        assertNull(GTSDK.currentUserInfo());
        assertNull(UserInfo.loadUserWithType(8));
    }

    @Test
    public void wrongPasswordStaysOnTheFormThenAutoAndDirectLoginRefreshWithoutIt() throws Exception {
        String email = "player" + System.nanoTime() + "@mail.example";
        registerOnServer(email, "secret1");
        GTLoginManager.showLogin(game, listener);
        ViewGroup content = openScreen().findViewById(R.id.content);
        waitFor(() -> content.getChildCount() > 0);
        tapChannel("EM");
        waitFor(() -> current() instanceof EmailLoginViewController);
        fill(R.id.txtEmail, email);
        fill(R.id.txtPassword, "wrong-password");
        current().getView().findViewById(R.id.btnLogin).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GTDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.lblMessage);
        assertEquals("Wrong email or password", message.getText().toString());
        assertTrue(heard.isEmpty());
        assertTrue(current() instanceof EmailLoginViewController);

        fill(R.id.txtPassword, "secret1");
        current().getView().findViewById(R.id.btnLogin).performClick();
        String firstSession = loggedIn(8).sessionId;

        GTLoginManager.autoLogin(game, listener);
        openScreen();
        UserInfo again = loggedIn(8);
        assertTrue(!again.sessionId.equals(firstSession));
        assertEquals(again.sessionId, UserInfo.loadUserWithType(8).sessionId);

        GTLoginManager.directLogin(game, 8, listener);
        openScreen();
        loggedIn(8);
    }

    @Test
    public void languagePickerReopensTheScreenInTheChosenLanguageAndHelpOpensAboutPage() {
        GTLoginManager.showLogin(game, listener);
        ViewGroup content = openScreen().findViewById(R.id.content);
        waitFor(() -> content.getChildCount() > 0);

        screen.get().findViewById(R.id.btn_help).performClick();
        assertTrue(current() instanceof UserNewNotificationViewController);
        GTSDK.shared.dismissController();

        screen.get().findViewById(R.id.btn_language).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, Utils.lang.indexOf("th"), 0);
        assertEquals("th", LocaleHelper.getLanguage(app));
        assertEquals("th", Utils.loadString("USER_LANGUAGE"));
        closeScreen();
        ViewGroup reopened = openScreen().findViewById(R.id.content);
        waitFor(() -> reopened.getChildCount() > 0);
        assertTrue(heard.isEmpty());
    }

    // MARK: helpers shared by the login tests

    /** Ends the SDK activity, which must be finishing. */
    protected void closeScreen() {
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        screen = null;
        ShadowLooper.idleMainLooper();
    }

    /** Opens the SDK activity the last call started. */
    protected MainActivity openScreen() {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return screen.get();
    }

    protected UserInfo loggedIn(int type) {
        waitFor(() -> !heard.isEmpty());
        assertTrue("login failed: " + heard, heard.get(0) instanceof UserInfo);
        UserInfo user = (UserInfo) heard.remove(0);
        assertEquals(type, user.type);
        assertEquals(user.userId, UserInfo.loadUserWithType(type).userId);
        assertEquals(user.userId.split("-")[0], GTSDK.currentUserInfo().userId);
        closeScreen();
        return user;
    }

    protected static ViewController current() {
        return GTSDK.shared.currentViewController();
    }

    protected static List<String> channels(ViewGroup content) {
        List<String> types = new ArrayList<>();
        for (int row = 0; row < content.getChildCount(); row++) {
            ViewGroup line = (ViewGroup) content.getChildAt(row);
            for (int i = 0; i < line.getChildCount(); i++) {
                types.add(((GTLoginButton) line.getChildAt(i)).loginInfo.type);
            }
        }
        return types;
    }

    protected void tapChannel(String type) {
        ViewGroup content = screen.get().findViewById(R.id.content);
        for (int row = 0; row < content.getChildCount(); row++) {
            ViewGroup line = (ViewGroup) content.getChildAt(row);
            for (int i = 0; i < line.getChildCount(); i++) {
                View button = line.getChildAt(i);
                if (((GTLoginButton) button).loginInfo.type.equals(type)) {
                    button.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no " + type + " button");
    }

    protected static void fill(int id, String text) {
        ((EditText) current().getView().findViewById(id)).setText(text);
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Whether one request the stand-in server received carries all these texts. */
    protected static boolean serverGot(String... texts) {
        try {
            for (String line : Files.readAllLines(Paths.get("target/stubs/received.jsonl"), StandardCharsets.UTF_8)) {
                if (Arrays.stream(texts).allMatch(line::contains)) return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /** An email account made on the user server, as the register form's request makes it. */
    private static void registerOnServer(String email, String password) throws Exception {
        String md5 = Utils.md5(password);
        String ts = Utils.getTimeStamp();
        String sig = vng.com.gtsdk.core.helper.AI.jdwp(new String[]{"ddtank", "test-device", email, md5, md5, ts});
        String form = "gameID=ddtank&deviceID=test-device&email=" + email + "&password=" + md5 + "&retypePassword=" + md5
                + "&timestamp=" + ts + "&sig=" + sig;
        assertEquals(200, send("https://user.example/api/login/createUser/email", "application/x-www-form-urlencoded", form));
    }

    protected static void stub(String path, String json) throws Exception {
        assertEquals(200, send("https://stub.example" + path, "application/json", json));
    }

    private static int send(String url, String type, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }
}
