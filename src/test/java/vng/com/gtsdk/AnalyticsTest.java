/*
 * Checks that analytics calls reach their destinations. SDK logs and Firebase and Facebook custom
 * events must arrive on the server's socket paths. Facebook purchases and AppsFlyer events are
 * read back from the AppEventsLogger and AppsFlyerLib recorders. A per-run marker tags each socket
 * event, and awaitReceived waits for a received entry containing both given strings. A second test
 * overrides GTWebSocket's hooks to count opens and to hold back the server greeting until two
 * messages are queued. A third waits for the latency probe's push and inspects its nested ping
 * result.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.WebSocket;

import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.helper.Tracker;
import vng.com.gtsdk.core.socket.GTWebSocket;

/**
 * C6: events reach the data-ingestion sockets of the stand-in (/sdk, /sdk-google, /sdk-facebook),
 * Facebook app events and AppsFlyer (with the purchase event). C7: the latency probe pings the latency server's targets
 * and pushes the results back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsTest extends SdkTestCase {

    @Test
    public void eventsReachTheSocketsAndTrackers() throws Exception {
        logIn("3003", 5);
        // The nanoTime marker separates this run's events from older ones on the shared server;
        // the "g" and "f" suffixes keep the three socket events apart.
        String marker = "m" + System.nanoTime();
        HashMap<String, String> log = new HashMap<>();
        log.put("EventType", "Quest");
        log.put("marker", marker);
        GTSDK.sendLog(log);
        // The matching entry's "path" names the socket endpoint it arrived on, and its "json"
        // holds the event as the SDK sent it.
        JSONObject sdkEvent = awaitReceived("\"message\"", marker);
        JSONObject sdk = sdkEvent.getJSONObject("json");
        assertEquals("/sdk/v1.1", sdkEvent.getString("path"));
        // The SDK adds GameID, the user id and the user type to the two-key log, taking them from
        // the game config and from user 3003's session.
        assertEquals("demo-game", sdk.getString("GameID"));
        assertEquals("3003", sdk.getString("vng_ge_user_id"));
        assertEquals("GU_VN", sdk.getString("gt_user_type"));

        Bundle google = new Bundle();
        google.putString("marker", marker + "g");
        // A Firebase custom event goes to the sdk-google path, and its name becomes the EventType
        // field.
        GTAnalytics.getInstance().firebaseCustomEvent("level_up", google);
        JSONObject googleEvent = awaitReceived("\"message\"", marker + "g");
        assertEquals("/sdk-google/v1.1", googleEvent.getString("path"));
        assertEquals("level_up", googleEvent.getJSONObject("json").getString("EventType"));

        Bundle facebook = new Bundle();
        facebook.putString("marker", marker + "f");
        GTAnalytics.getInstance().facebookCustomEvent("fb_mobile_level_achieved", facebook);
        assertEquals("/sdk-facebook/v1.1", awaitReceived("\"message\"", marker + "f").getString("path"));
        // EVENTS is read again after each call, so its last element is always the most recent
        // Facebook event.
        List<AppEventsLogger.Event> fbEvents = AppEventsLogger.EVENTS;
        assertEquals(marker + "f", fbEvents.get(fbEvents.size() - 1).parameters.getString("marker"));
        // A purchase is recorded under the standard purchase event name, with the amount as the
        // value to sum; the 0.001 tolerance covers the double comparison.
        GTAnalytics.getInstance().facebookEventPurchased("gem_pack", 1.99, "USD");
        AppEventsLogger.Event purchase = fbEvents.get(fbEvents.size() - 1);
        assertEquals("fb_mobile_purchase", purchase.name);
        assertEquals(1.99, purchase.valueToSum, 0.001);

        Map<String, Object> values = new HashMap<>();
        values.put("af_level", "7");
        // The AppsFlyer event gains the user id and login country from the session, alongside the
        // caller's af_level value.
        GTSDK.appsflyerEventLevelAchieved(game, values);
        AppsFlyerLib.Event af = AppsFlyerLib.getInstance().events.get(AppsFlyerLib.getInstance().events.size() - 1);
        assertEquals("af_level_achieved", af.name);
        assertEquals("3003", af.values.get("vng_ge_user_id"));
        assertEquals("VN", af.values.get("vng_ge_country_login"));
        // Of these strings, only "1.99" and "USD" are checked, as the af_purchase event's revenue
        // and currency.
        Tracker.SendAFLogTracking(game, "$1.99", "1.99", "33", "gem_pack", "USD");
        af = AppsFlyerLib.getInstance().events.get(AppsFlyerLib.getInstance().events.size() - 1);
        assertEquals(Arrays.asList("af_purchase", "1.99", "USD"), Arrays.asList(af.name, af.values.get("af_revenue"), af.values.get("af_currency")));
    }

    @Test
    public void eventsSentWhileTheSocketConnectsGoThroughThatOneSocket() throws Exception {
        // opened counts onOpen calls; sent is released only after both sendMessage calls have
        // returned.
        AtomicInteger opened = new AtomicInteger();
        CountDownLatch sent = new CountDownLatch(1);
        GTWebSocket socket = new GTWebSocket() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                opened.incrementAndGet();
                super.onOpen(webSocket, response);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // the server's timestamp greeting is taken in only once both events are sent
                try {
                    sent.await();
                } catch (InterruptedException e) {
                    // An interruption is turned into an AssertionError so the test fails instead
                    // of the wait being silently cut short.
                    throw new AssertionError(e);
                }
                super.onMessage(webSocket, text);
            }
        };
        // The token must be set before init and connect; it comes from the game config the base
        // class loaded.
        socket.setToken(GTSDK.shared.gameInfo.clientToken);
        socket.init();
        socket.connect();
        String marker = "m" + System.nanoTime();
        // Both messages are sent before the greeting is processed, so they are queued while the
        // socket is still connecting and must still be delivered.
        socket.sendMessage(new JSONObject().put("marker", marker + "a"));
        socket.sendMessage(new JSONObject().put("marker", marker + "b"));
        sent.countDown();
        awaitReceived("\"message\"", marker + "a");
        awaitReceived("\"message\"", marker + "b");
        // Exactly one open shows that the queued sends reused the pending connection instead of
        // opening another.
        assertEquals(1, opened.get());
        // Disconnecting keeps this socket from outliving the test.
        socket.disconnect();
    }

    @Test
    public void latencyProbePingsTheConfiguredTargetsAndPushesResults() throws Exception {
        // Nothing is triggered here; the test waits for the push the probe sends on its own after
        // SDK setup, matched by its ping_host value.
        JSONObject push = awaitReceived("/latency_tracking/v2/push", "\"ping_host\": \"user.example\"");
        assertEquals(200, push.getInt("status"));
        // ping_result is a JSON string nested inside the pushed body, so it is parsed a second
        // time.
        JSONObject result = new JSONObject(push.getJSONObject("json").getString("ping_result"));
        assertEquals("user.example", result.getString("host"));
        assertTrue(result.getBoolean("alive"));
        // Four round-trip times and a packet loss of "0" mean every ping to the host answered.
        assertEquals(4, result.getJSONArray("times").length());
        assertEquals("0", result.getString("packetLoss"));
        // An empty match list means no push mentioned the second host at all.
        assertTrue(received("/latency_tracking/v2/push", "billing.example").isEmpty());
    }
}
