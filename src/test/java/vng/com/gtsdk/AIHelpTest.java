/*
 * Drives the SDK's AIHelp entry points on a Robolectric game activity and checks two things: what
 * reaches the AIHelpSupport recorder and which alert dialog appears. The single test is
 * order-dependent. With no user logged in, it expects the login-required alert and no new request.
 * It then logs a user in, sets the AIHelp profile and opens every support screen. Finally it
 * blanks the configured domain to get the missing-config alert.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.TextView;

import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vng.com.gtsdk.core.model.aiHelp.ConversationConfig;
import vng.com.gtsdk.core.model.aiHelp.FaqConfig;
import vng.com.gtsdk.core.model.aiHelp.OperationConfig;

/**
 * C5: AIHelp customer support (stand-in SDK): the user's profile, then the conversation, FAQ and
 * operation screens for a logged-in user; the alert when nobody is logged in or the config lacks
 * its AIHelp keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AIHelpTest extends SdkTestCase {

    @Test
    public void supportScreensOpenForLoggedInUserElseAlert() throws Exception {
        // One FAQ config is shared by the logged-out call, the FAQ calls in the loop and the final
        // missing-config call.
        FaqConfig faq = new FaqConfig(ShowConversationMoment.NEVER, ConversationConfig.ConversationConfigDefault());
        // The last request before the call; comparing against it afterwards proves the logged-out
        // attempt sent nothing to AIHelp.
        AIHelpSupport.Request before = AIHelpSupport.getLastRequest();
        GTSDK.showAllFAQSections(game, faq);
        assertEquals(app.getString(R.string.needLoginToUseFeatureMessage), lastAlert());
        assertEquals(before, AIHelpSupport.getLastRequest());

        // The user name "Player 2002" and the login type "FB" asserted below come from this login,
        // not from the setAIHelpUser arguments.
        logIn("2002", 1);
        GTSDK.setAIHelpUser(game, "r9", "Hero", "s3", "vip", new JSONObject("{\"level\":5}"));
        UserConfig user = AIHelpSupport.getUserConfig();
        // userId and userName are taken from the logged-in user, while "vip" passes straight
        // through as the tag.
        assertEquals(Arrays.asList("2002", "Player 2002", "vip"), Arrays.asList(user.userId, user.userName, user.userTags));
        JSONObject data = new JSONObject(user.customData);
        // customData keeps the caller's "level" key and adds the role, server and login-type keys
        // built from the other arguments and the session.
        assertEquals(Arrays.asList(5, "r9", "Hero", "s3", "FB"), Arrays.asList(data.get("level"), data.get("roleID"),
                data.get("roleName"), data.get("serverID"), data.get("userProfileLoginType")));
        // Only non-empty is checked, because the signature's value is not predictable from the
        // test's inputs.
        assertFalse(data.getString("userProfileSig").isEmpty());

        List<String> opened = new ArrayList<>();
        // Each call is run and then described from the last request, so a call that recorded
        // nothing would show up as a repeat of the previous entry.
        for (Runnable call : Arrays.<Runnable>asList(
                () -> GTSDK.showAIHelpConversation(game, ConversationConfig.ConversationConfigDefault()),
                () -> GTSDK.showAIHelpConversationWithBotEnable(game, true),
                () -> GTSDK.showAllFAQSections(game, faq),
                () -> GTSDK.showFAQ(game),
                () -> GTSDK.showFAQSection(game, "section-4", faq),
                () -> GTSDK.showSingleFAQ(game, "faq-7", faq),
                () -> GTSDK.showOperation(game, new OperationConfig(1, "Help", ConversationConfig.ConversationConfigDefault())),
                () -> GTSDK.showOperation(game))) {
            call.run();
            AIHelpSupport.Request request = AIHelpSupport.getLastRequest();
            // The id is appended only when present: "section-4" gives "showFAQSection section-4
            // for 2002", while a null id gives "showConversation for 2002".
            opened.add(request.entry + (request.id == null ? "" : " " + request.id) + " for " + request.user.userId);
        }
        // The expected list shows that showFAQ records as showAllFAQSections, the bot-enabled
        // conversation as showConversation, and both showOperation overloads as the same entry.
        assertEquals(Arrays.asList("showConversation for 2002", "showConversation for 2002", "showAllFAQSections for 2002",
                "showAllFAQSections for 2002", "showFAQSection section-4 for 2002", "showSingleFAQ faq-7 for 2002",
                "showOperation for 2002", "showOperation for 2002"), opened);

        // Blanking the domain while still logged in switches the outcome from the login alert to
        // the missing-config alert.
        GTSDK.shared.gameInfo.aiHelpDomain = "";
        GTSDK.showSingleFAQ(game, "faq-8", faq);
        assertEquals(app.getString(R.string.aihelpMissingConfigMessage), lastAlert());
        // The last request is still the loop's final showOperation, so the "faq-8" call never
        // reached AIHelp.
        assertEquals("showOperation", AIHelpSupport.getLastRequest().entry);
    }

    /**
     * Reads the message label of the most recently created dialog, so it returns whichever alert
     * was shown last.
     */
    private static String lastAlert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lblMessage)).getText().toString();
    }
}
