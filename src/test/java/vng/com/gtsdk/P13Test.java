/*
 * Two policy tests built on LoginTestCase. The first registers a fresh email account on the user
 * server, logs in through the login screen and walks the policy dialog. It sets the settings stub
 * so the accept-policy log fails, then follows the queued request stored under the md5 of
 * "P13_REQUESTS" until a retry succeeds. The second builds a P13 straight from JSON and shows its
 * dialog with no login behind it.
 */
package vng.com.gtsdk;

import static vng.com.gtsdk.SdkTestCase.serverGot;
import static vng.com.gtsdk.SdkTestCase.stub;
import static vng.com.gtsdk.SdkTestCase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.P13;
import vng.com.gtsdk.core.view.P13Dialog;

/**
 * C12: a Vietnamese login asks for the bootstrap's policy (vn_policy_13) once per user: the
 * dialog with its links and checkbox holds the login until agreed, and the agreement goes to the
 * policy log server, kept queued and sent again while that server fails.
 */
public class P13Test extends LoginTestCase {

    @Test
    public void loginWaitsForPolicyAgreementWhichIsLoggedAndRetried() throws Exception {
        // With this setting the test then expects a 503 for the user's agreement before a 200.
        stub("/settings", "{\"fail\":{\"login.example/api/log/activity/accept-policy\":1}}");
        // nanoTime makes the address unique per run, so registering never meets an account left by
        // an earlier run and the login is this user's first.
        String email = "policy" + System.nanoTime() + "@mail.example";
        registerOnServer(email, "secret1");
        submitEmailLogin(email, "secret1");

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof P13Dialog);
        P13Dialog policy = (P13Dialog) ShadowDialog.getLatestDialog();
        TextView links = policy.findViewById(R.id.linkContent);
        assertEquals("Terms of service\nPrivacy policy", links.getText().toString());
        ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class)[1].onClick(links);
        assertEquals("https://game.example/policy/privacy", shadowOf(screen.get()).getNextStartedActivity().getDataString());
        // Until the checkbox is ticked, OK stays disabled and the listener has heard nothing: the
        // login is held.
        assertFalse(policy.findViewById(R.id.btnOK).isEnabled());
        assertTrue(heard.isEmpty());

        policy.findViewById(R.id.checkbox).performClick();
        policy.findViewById(R.id.btnOK).performClick();
        // Type 8 is the email login's type; splitting on "-" keeps the part before any suffix, as
        // loggedIn itself compares.
        String userId = loggedIn(8).userId.split("-")[0];
        waitFor(() -> serverGot("accept-policy", userId, "\"status\": 503"));
        // After the failed send, the stored queue still holds this user's request.
        assertTrue(Utils.loadString(Utils.md5("P13_REQUESTS")).contains(userId));
        waitFor(() -> {
            // Each poll advances the main looper by 10 s of virtual time, so a scheduled retry
            // runs without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return serverGot("accept-policy", userId, "\"status\": 200");
        });
        // The queue is emptied to "[]" once the retry is answered with 200.
        waitFor(() -> "[]".equals(Utils.loadString(Utils.md5("P13_REQUESTS"))));

        GTLoginManager.autoLogin(game, listener);
        openScreen();
        loggedIn(8);
    }

    @Test
    public void policyWithoutAnAgreementToTickCanBeAgreedAtOnce() {
        // The JSON gives only show, a title and the agree button's style.
        P13 policy = new Gson().fromJson("{\"show\": 1, \"dialog\": {\"title\": \"Personal data policy\"}, \"dialog_button_agree\": {\"text\": \"Agree\","
                + " \"text_color\": \"#FFFFFFFF\", \"background_color\": \"#FF1E88E5\", \"border_color\": \"#FF1E88E5\"}}", P13.class);
        P13Dialog dialog = new P13Dialog(game, policy, null);
        dialog.show();
        // OK is enabled as soon as the dialog shows.
        assertTrue(dialog.findViewById(R.id.btnOK).isEnabled());
    }
}
