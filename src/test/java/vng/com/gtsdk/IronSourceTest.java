/*
 * Drives GTSDK's IronSource entry points twice on one game activity. The first time there is no
 * saved user: the SDK screen finishes behind an alert and neither the listener nor the callback
 * fires. The second time there is a user saved by logIn, and the init is started while the
 * IronSource class lock is held. Both anonymous listeners append plain strings to the inherited
 * heard list, so the final assertion checks the order of events as well as their text. waitFor
 * idles the main looper on every poll, which is how callbacks posted there reach heard.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.model.Placement;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.ironsource.PinIronSource;
import vng.com.gtsdk.ironsource.PinLevelPlayRewardedVideoListener;
import vng.com.gtsdk.ironsource.RewardVideo;

/**
 * C15: IronSource rewarded video (ad stand-in): init with IronSourceConfig.json for a logged-in
 * user (the alert without one), then a shown video opens, rewards its placement and closes; ad
 * quality starts with the game's IronSource key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IronSourceTest extends SdkTestCase {

    @Test
    public void rewardedVideoInitShowRewardClose() throws Exception {
        // Each ad event is recorded as a string; the rewarded entry carries the placement name so
        // the show request's placement can be checked.
        PinLevelPlayRewardedVideoListener listener = new PinLevelPlayRewardedVideoListener() {
            @Override
            public void adOpened(AdInfo adInfo) {
                heard.add("opened");
            }

            @Override
            public void adRewarded(Placement placement, AdInfo adInfo) {
                heard.add("rewarded " + placement.getPlacementName());
            }

            @Override
            public void adClosed(AdInfo adInfo) {
                heard.add("closed");
            }
        };
        // optBoolean yields false when the config has no consent key, so only a config with
        // consent true satisfies the later wait.
        PinIronSource.InitIronSourceCallback callback = new PinIronSource.InitIronSourceCallback() {
            @Override
            public void onComplete(JSONObject config) {
                heard.add("init consent " + config.optBoolean("consent"));
            }

            @Override
            public void onFail() {
                heard.add("init failed");
            }
        };

        GTSDK.initIronSource(game, listener, callback);
        ActivityController<MainActivity> screen = sdkScreen();
        // waitFor polls every 20 ms for up to 60 s before failing with "timed out".
        waitFor(() -> screen.get().isFinishing());
        TextView alert = ShadowDialog.getLatestDialog().findViewById(R.id.lblMessage);
        assertEquals(app.getString(R.string.needLoginToUseFeatureMessage), alert.getText().toString());
        // Neither callback ran, so without a user nothing got as far as init.
        assertTrue(heard.isEmpty());
        // Ending this screen's lifecycle keeps the finished activity from lingering into the
        // logged-in half.
        screen.pause().stop().destroy();

        // Saves user 5005 with type 3 the way UserInfo.save stores one.
        logIn("5005", 3);
        // while IronSource is held its init cannot complete, and until it does PinIronSource is not initialised
        synchronized (IronSource.class) {
            GTSDK.initIronSource(game, listener, callback);
            sdkScreen();
            // Gives checkInit about one second (50 polls of 20 ms) to turn true; the assertion
            // after the loop requires it to stay false for that whole span.
            for (int wait = 0; wait < 50 && !PinIronSource.checkInit(); wait++) {
                Thread.sleep(20);
            }
            assertFalse(PinIronSource.checkInit());
        }
        // Leaving the synchronized block lets init go on, and onComplete must then report consent
        // true.
        waitFor(() -> heard.contains("init consent true"));
        GTSDK.setDynamicUserId(game, "5005-s2");
        GTSDK.validateIntegration(game);
        GTSDK.showVideoAds(game, new RewardVideo.Builder().setPlacementName("DailyBonus").setTrackNetworkState(true).build());
        // Four entries are expected: the init line plus the three ad events.
        waitFor(() -> heard.size() == 4);
        assertEquals(Arrays.asList("init consent true", "opened", "rewarded DailyBonus", "closed"), heard);

        GTSDK.initAdQuality(game);
        // After initAdQuality, the ad-quality singleton must hold this app key.
        assertEquals("demo-ironsource-key", IronSourceAdQuality.getInstance().getAppKey());
    }
}
