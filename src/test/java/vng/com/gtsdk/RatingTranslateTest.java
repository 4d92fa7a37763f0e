/*
 * Two tests on the services base class. The rating test checks only the service intent the
 * application records. The translate test restarts the SDK once per translate type: it replaces
 * the settings stub and removes the stored BOOTSTRAP so that startSdk waits for a fresh one. It
 * then collects each result and ends with a type 1 config whose object path the reply lacks.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vng.com.gtsdk.core.helper.Utils;

/**
 * C8: rating asks the Play Store's in-app review service (Play Core). C9: translate through the
 * adapter the bootstrap's translate config names (type 0 keeps the text, 1 and 2 ask the
 * translation URLs the stand-in answers).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RatingTranslateTest extends SdkTestCase {

    @Test
    public void ratingAsksPlayStoreForInAppReview() {
        GTSDK.rating(game);
        // The review request shows up as a started service on the application, not on the game
        // activity.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent review = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE", review.getAction());
        assertEquals("com.android.vending", review.getPackage());
    }

    @Test
    public void translateUsesTheBootstrapsTranslateType() throws Exception {
        List<String> translated = new ArrayList<>();
        for (int type = 0; type <= 2; type++) {
            stub("/settings", "{\"translate_type\": " + type + "}");
            // Without removing the old bootstrap, startSdk's wait could end on the previous type's
            // config.
            Utils.removeString("BOOTSTRAP");
            startSdk();
            // done and kind are copied into effectively final locals so the lambdas can use them.
            int done = translated.size() + 1;
            int kind = type;
            // Per the final assertion, type 0 returns the text unchanged, while types 1 and 2
            // return "[th] Win? Yes & no".
            GTSDK.translate("Win? Yes & no", "th", text -> translated.add(kind + ": " + text));
            waitFor(() -> translated.size() == done);
        }
        // type 1 whose object path the reply does not have
        stub("/settings", "{\"bootstrap\": {\"translate\": {\"type\": 1, \"position\": 1, \"object_path\": \"1\", \"result_path\": \"0\","
                + " \"url\": \"https://game.example/translate/free?client=gtx&tl=[lang]&q=[text]\"}}}");
        Utils.removeString("BOOTSTRAP");
        startSdk();
        GTSDK.translate("Win? Yes & no", "th", text -> translated.add("1 unparsed: " + text));
        // The original text comes back unchanged when the result cannot be read at the object path
        // "1".
        waitFor(() -> translated.size() == 4);
        assertEquals(Arrays.asList("0: Win? Yes & no", "1: [th] Win? Yes & no", "2: [th] Win? Yes & no", "1 unparsed: Win? Yes & no"), translated);
        // awaitReceived returns the last matching record, here the request that named translate
        // type 2.
        assertEquals("/sdk/v1.1", awaitReceived("\"TranslateType\": \"2\"").getString("path"));
    }
}
