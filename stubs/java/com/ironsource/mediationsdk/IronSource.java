/*
 * Stand-in for the IronSource mediation SDK (ad service), with the calls the project makes. init
 * finishes on the main thread; with the REWARDED_VIDEO unit a rewarded video then becomes
 * available. Showing it on a placement opens it, rewards that placement and closes it, through
 * the LevelPlayRewardedVideoListener set, after which the next video becomes available. Showing
 * with no video available reports onAdShowFailed. Every placement name is served and none is
 * capped.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static LevelPlayRewardedVideoListener listener;
    private static String appKey;
    private static String userId;
    private static String dynamicUserId;
    private static boolean consent;
    private static boolean trackNetworkState;
    private static final Map<String, List<String>> metaData = new HashMap<>();
    private static boolean rewardedVideoInitialized;
    private static AdInfo availableAd;

    private IronSource() {
    }

    public static synchronized void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void setDynamicUserId(String id) {
        dynamicUserId = id;
    }

    public static synchronized void setConsent(boolean given) {
        consent = given;
    }

    public static synchronized void setMetaData(String key, String value) {
        metaData.put(key, new ArrayList<>(Arrays.asList(value)));
    }

    public static synchronized void setMetaData(String key, List<String> values) {
        metaData.put(key, new ArrayList<>(values));
    }

    /**
     * Does nothing in this stub, unlike the real SDK, which reacts to the activity's lifecycle
     * here.
     */
    public static void onPause(Activity activity) {
    }

    /**
     * Does nothing in this stub, unlike the real SDK, which reacts to the activity's lifecycle
     * here.
     */
    public static void onResume(Activity activity) {
    }

    /**
     * Only stored for the show log in this stub; in the real SDK the flag makes it watch network
     * changes and update ad availability.
     */
    public static synchronized void shouldTrackNetworkState(Activity activity, boolean track) {
        trackNetworkState = track;
    }

    /**
     * Accepts any key, even null or empty, and never fails in this stub; the real SDK checks the
     * app key with its servers.
     */
    public static void init(Activity activity, String key, final InitializationListener initListener, final AD_UNIT... adUnits) {
        synchronized (IronSource.class) {
            appKey = key;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (initListener != null) {
                    initListener.onInitializationComplete();
                }
                if (Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO)) {
                    synchronized (IronSource.class) {
                        rewardedVideoInitialized = true;
                    }
                    loadRewardedVideo();
                }
            }
        });
    }

    public static synchronized Placement getRewardedVideoPlacementInfo(String placementName) {
        return rewardedVideoInitialized && placementName != null ? new Placement(placementName) : null;
    }

    public static boolean isRewardedVideoPlacementCapped(String placementName) {
        return false;
    }

    public static void showRewardedVideo(final String placementName) {
        final AdInfo ad;
        final LevelPlayRewardedVideoListener to;
        synchronized (IronSource.class) {
            ad = availableAd;
            availableAd = null;
            to = listener;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (to == null) {
                    return;
                }
                if (ad == null) {
                    log("show failed on " + placementName + ": no ad available");
                    to.onAdShowFailed(new IronSourceError(509, "Show Fail - No ads to show"), new AdInfo("", "rewarded_video"));
                    return;
                }
                log("show " + ad + " on " + placementName + " for user " + currentUser() + ", consent " + consent
                        + ", track network " + trackNetworkState + ", meta-data " + metaData);
                to.onAdUnavailable();
                to.onAdOpened(ad);
                to.onAdRewarded(new Placement(placementName), ad);
                to.onAdClosed(ad);
                loadRewardedVideo();
            }
        });
    }

    /** Problems IntegrationHelper reports: "" when init had an app key and a listener is set. */
    public static synchronized String integrationProblems() {
        String problems = "";
        if (appKey == null || appKey.isEmpty()) {
            problems += "no app key given to init; ";
        }
        if (listener == null) {
            problems += "no rewarded video listener; ";
        }
        return problems;
    }

    private static void loadRewardedVideo() {
        AdInfo ad = new AdInfo(UUID.randomUUID().toString(), "rewarded_video");
        LevelPlayRewardedVideoListener to;
        synchronized (IronSource.class) {
            availableAd = ad;
            to = listener;
        }
        log("rewarded video available for " + appKey + ": " + ad);
        if (to != null) {
            to.onAdAvailable(ad);
        }
    }

    private static synchronized String currentUser() {
        return dynamicUserId != null ? dynamicUserId : userId;
    }

    private static void log(String message) {
        if (IronSourceLoggerManager.getLogger().isVerbose()) {
            Log.d("IronSource", message);
        }
    }
}
