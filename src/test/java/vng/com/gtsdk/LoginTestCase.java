package vng.com.gtsdk;

import static vng.com.gtsdk.SdkTestCase.send;
import static vng.com.gtsdk.SdkTestCase.serverGot;
import static vng.com.gtsdk.SdkTestCase.stub;
import static vng.com.gtsdk.SdkTestCase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import vn.com.quadeno.gg.ggsigninsdk.GgSignInSDK;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.view.GTLoginButton;
import vng.com.gtsdk.core.view.P13Dialog;
import vng.com.gtsdk.gtloginkit.ViewController.EmailLoginViewController;

/**
 * What the login tests share: GTSDK.INIT against the stand-in servers (stubs/server), a login
 * listener that records what it hears, the SDK activity and the login screen's controls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class LoginTestCase {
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
        SdkTestCase.freshSdk(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GTSDK.INIT(game, new ArrayList<>(), new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
        // the GG platform made by the first INIT of this JVM keeps that test's application
        GgSignInSDK.INSTANCE.initialize(app);
    }

    @After
    public void resetServer() throws Exception {
        SdkTestCase.settle();
        stub("/reset", "{}");
    }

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

    /** The login screen, shown with its channels (bootstrap loaded); the rows of its channel buttons. */
    protected ViewGroup openLogin() {
        GTLoginManager.showLogin(game, listener);
        ViewGroup content = openScreen().findViewById(R.id.content);
        waitFor(() -> content.getChildCount() > 0);
        return content;
    }

    /** The login the listener heard, after agreeing to the policy a Vietnamese login asks for first. */
    protected UserInfo loggedIn(int type) {
        waitFor(() -> !heard.isEmpty() || ShadowDialog.getLatestDialog() instanceof P13Dialog && ShadowDialog.getLatestDialog().isShowing());
        if (heard.isEmpty()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.checkbox).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
            waitFor(() -> !heard.isEmpty());
        }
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

    /** The login buttons in the rows of content, row by row. */
    protected static List<GTLoginButton> loginButtons(ViewGroup content) {
        List<GTLoginButton> buttons = new ArrayList<>();
        for (int row = 0; row < content.getChildCount(); row++) {
            ViewGroup line = (ViewGroup) content.getChildAt(row);
            for (int i = 0; i < line.getChildCount(); i++) {
                buttons.add((GTLoginButton) line.getChildAt(i));
            }
        }
        return buttons;
    }

    protected static List<String> channels(ViewGroup content) {
        List<String> types = new ArrayList<>();
        for (GTLoginButton button : loginButtons(content)) {
            types.add(button.loginInfo.type);
        }
        return types;
    }

    /** Taps the first of content's login buttons that which accepts; without one, fails with the message missing. */
    protected static void tapButton(ViewGroup content, Predicate<GTLoginButton> which, String missing) {
        for (GTLoginButton button : loginButtons(content)) {
            if (which.test(button)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError(missing);
    }

    protected void tapChannel(String type) {
        tapButton(screen.get().findViewById(R.id.content), button -> button.loginInfo.type.equals(type), "no " + type + " button");
    }

    protected static void fill(int id, String text) {
        ((EditText) current().getView().findViewById(id)).setText(text);
    }

    /** The login screen's email channel: its login form, filled with email and password, submitted. */
    protected void submitEmailLogin(String email, String password) {
        openLogin();
        tapChannel("EM");
        waitFor(() -> current() instanceof EmailLoginViewController);
        fill(R.id.txtEmail, email);
        fill(R.id.txtPassword, password);
        current().getView().findViewById(R.id.btnLogin).performClick();
    }

    /** An email account made on the user server, as the register form's request makes it. */
    protected static void registerOnServer(String email, String password) throws Exception {
        String md5 = Utils.md5(password);
        String ts = Utils.getTimeStamp();
        String sig = AI.jdwp(new String[]{"demo-game", "test-device", email, md5, md5, ts});
        String form = "gameID=demo-game&deviceID=test-device&email=" + email + "&password=" + md5 + "&retypePassword=" + md5
                + "&timestamp=" + ts + "&sig=" + sig;
        assertEquals(200, send("https://user.example/api/login/createUser/email", "application/x-www-form-urlencoded", form));
    }
}
