/*
 * Drives the login screen one channel at a time. showLoginAndTap opens the login view and taps a
 * channel, signInOnGgPage completes the GG sign-in page, and loggedIn returns the user the
 * listener received, given a per-channel number. serverGot matches text in requests the test
 * server received. The Zing test is order-dependent: a fresh account logs in, autoLogin and
 * directLogin reuse its saved session, and after logout a wrong password must show an error
 * dialog, pass a String to the listener and finish the screen. Google's flow is completed by
 * building SignInHubActivity from the launched intent and feeding its result back.
 */
package vng.com.gtsdk;

import static vng.com.gtsdk.SdkTestCase.serverGot;
import static vng.com.gtsdk.SdkTestCase.signInOnGgPage;
import static vng.com.gtsdk.SdkTestCase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.SignInHubActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.gtzingkit.ViewController.ZingLoginViewController;

/**
 * The login screen's channels that go through the GG sign-in SDK (D1) against the GG, Google and
 * Facebook stand-ins: guest, GGID, Apple, Zing (and its wrong password), Google and Facebook; autoLogin
 * and directLogin refresh a saved GG session without the form (D2, D3).
 */
public class ChannelLoginTest extends LoginTestCase {

    @Test
    public void guestGgidAndAppleLogInThroughTheGgLoginPage() throws Exception {
        showLoginAndTap("GU");
        // A null account completes the page without signing in as anyone, which is what the guest
        // channel takes.
        signInOnGgPage(null);
        UserInfo guest = loggedIn(5);
        // For a guest, the session id is the GG access token itself.
        assertEquals(guest.ggAuthInfo.accessToken, guest.sessionId);
        assertTrue(serverGot("gg-oauth.example", "/oauth/v1/playnow"));

        showLoginAndTap("GGID");
        signInOnGgPage("alice");
        UserInfo ggid = loggedIn(10);
        assertEquals("gg", ggid.ggAuthInfo.signInMethod);
        // The log write can arrive after login completes, so waitFor polls until a request carries
        // both the user id and "gg_VN".
        waitFor(() -> serverGot("\"do\": \"Log.writeLog\"", ggid.userId, "gg_VN"));

        showLoginAndTap("AP");
        signInOnGgPage("bob");
        UserInfo apple = loggedIn(7);
        assertEquals("bob@apple.example", apple.email);
        assertTrue(serverGot("/oauth/v1/authorize", "\"auth_method\": \"apple\""));
    }

    @Test
    public void zingLogsInThenAWrongPasswordFailsAndAutoAndDirectLoginRefreshTheSession() {
        // A fresh account name each run keeps this login independent of accounts left by earlier
        // runs.
        String account = "zing" + System.nanoTime();
        showLoginAndTap("ZM");
        fill(R.id.txtAccount, account);
        fill(R.id.txtPassword, "zing-pass");
        current().getView().findViewById(R.id.btnLogin).performClick();
        UserInfo zing = loggedIn(4);
        // The account name is saved locally, which is why the form is prefilled with it after
        // logout.
        assertEquals(account, Utils.loadString("ZingUserName"));

        // openScreen lets the SDK screen started by the call run. The same user id plus an
        // introspect request show the saved session was checked rather than a new sign-in made.
        GTLoginManager.autoLogin(game, listener);
        openScreen();
        assertEquals(zing.userId, loggedIn(4).userId);
        assertTrue(serverGot("/oauth/v1/introspect"));
        GTLoginManager.directLogin(game, 4, listener);
        openScreen();
        assertEquals(zing.userId, loggedIn(4).userId);

        // Logout clears the session but keeps the saved Zing name, so the Zing form reopens with
        // the account filled in.
        GTLoginManager.logout(game);
        showLoginAndTap("ZM");
        assertTrue(current() instanceof ZingLoginViewController);
        assertEquals(account, ((TextView) current().getView().findViewById(R.id.txtAccount)).getText().toString());
        fill(R.id.txtPassword, "not-the-password");
        current().getView().findViewById(R.id.btnLogin).performClick();
        // The error dialog may appear asynchronously. Clicking the first child of its button row
        // dismisses it, after which the listener is notified.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GTDialog && ShadowDialog.getLatestDialog().isShowing());
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.viewButton)).getChildAt(0).performClick();
        waitFor(() -> !heard.isEmpty());
        // A failed login reaches the listener as a String, the login screen finishes and no user
        // is current.
        assertTrue(heard.get(0) instanceof String);
        assertTrue(screen.get().isFinishing());
        assertEquals(null, GTSDK.currentUserInfo());
    }

    @Test
    public void googleAndFacebookLogInThroughTheirSdksAndGg() throws Exception {
        showLoginAndTap("GG");
        // Google sign-in is started for a result, so the test waits until that start has been
        // recorded.
        waitFor(() -> shadowOf(screen.get()).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // Building the hub activity from the same intent produces the result code and data that
        // are handed back to the login screen, as if an account had been picked.
        ActivityController<SignInHubActivity> hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).create();
        shadowOf(screen.get()).receiveResult(signIn, shadowOf(hub.get()).getResultCode(), shadowOf(hub.get()).getResultIntent());
        UserInfo google = loggedIn(3);
        assertTrue(!Utils.isTextEmpty(google.email));
        assertTrue(serverGot("/oauth/v1/sdk/authorize", "\"login_method\": \"google\""));

        showLoginAndTap("FB");
        UserInfo facebook = loggedIn(1);
        // Facebook login must yield a token for business, and oauthen must equal the SDK's current
        // Facebook access token.
        assertTrue(!Utils.isTextEmpty(facebook.tokenForBusiness));
        assertTrue(serverGot("/oauth/v1/sdk/authorize", "\"login_method\": \"facebook\""));
        assertEquals(com.facebook.AccessToken.getCurrentAccessToken().getToken(), facebook.oauthen);
    }

    private void showLoginAndTap(String channel) {
        openLogin();
        tapChannel(channel);
    }
}
