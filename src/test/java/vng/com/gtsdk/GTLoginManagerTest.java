package vng.com.gtsdk;

import static vng.com.gtsdk.SdkTestCase.serverGot;
import static vng.com.gtsdk.SdkTestCase.stub;
import static vng.com.gtsdk.SdkTestCase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.usernotification.ViewController.UserNewNotificationViewController;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.gtloginkit.ViewController.EmailLoginViewController;
import vng.com.gtsdk.gtloginkit.ViewController.EmailRegisterViewController;

/**
 * Login (D1-D5) through the login screen after GTSDK.INIT with the email channel (the user server
 * stand-in): the bootstrap's channels, register and login, a wrong password, autoLogin,
 * directLogin, logout, the language picker and the help page.
 */
public class GTLoginManagerTest extends LoginTestCase {
    @Test
    public void showLoginListsBootstrapChannelsThenEmailRegistersAndLogoutClearsUser() {
        assertEquals(Arrays.asList("GU", "FB", "GG", "EM", "ZM", "AP", "GGID", "CM"), channels(openLogin()));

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
    public void bootstrapResentWithNothingStoredTellsItsFailureOnce() throws Exception {
        SdkTestCase.settle();
        Utils.removeString("BOOTSTRAP");
        stub("/settings", "{\"fail\":{\"game.example/\":20}}");
        List<Boolean> config = new ArrayList<>();
        GTSDK.shared.getConfigListener = config::add;
        GTLoginManager.showLogin(game, listener);
        openScreen();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GTDialog);
        assertEquals(Arrays.asList(false), config);
    }

    @Test
    public void wrongPasswordStaysOnTheFormThenAutoAndDirectLoginRefreshWithoutIt() throws Exception {
        String email = "player" + System.nanoTime() + "@mail.example";
        registerOnServer(email, "secret1");
        submitEmailLogin(email, "wrong-password");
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
        openLogin();

        screen.get().findViewById(R.id.btn_help).performClick();
        assertTrue(current() instanceof UserNewNotificationViewController);
        GTSDK.shared.dismissController();

        screen.get().findViewById(R.id.btn_language).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, Utils.lang.indexOf("vi"), 0);
        assertEquals("vi", LocaleHelper.getLanguage(app));
        assertEquals("vi", Utils.loadString("USER_LANGUAGE"));
        closeScreen();
        ViewGroup reopened = openScreen().findViewById(R.id.content);
        waitFor(() -> reopened.getChildCount() > 0);
        assertTrue(heard.isEmpty());

        // the GG login page opens in that language
        tapChannel("GGID");
        String page = new SdkTestCase.GgLoginPage().url;
        assertEquals("vi", Uri.parse(page).getQueryParameter("lang"));
    }

}
