/*
 * Wraps the IronSource mediation SDK behind static calls that check for the SDK class at runtime,
 * so the rest of the code runs without the library. init reads IronSourceConfig.json, applies its
 * settings and initializes rewarded video, keeping the parsed config in mIronSourceConfig once
 * that init completes. That field also serves as the init flag checked by checkInit, IronAdapter
 * and showVideoAds. The listener given to init is kept so showVideoAds can report failures.
 */
package vng.com.gtsdk.ironsource;

import android.app.Activity;

import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.model.Placement;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;

public class PinIronSource {
    /**
     * Guards initAdQuality so the quality SDK is initialized only once per process.
     */
    private static boolean isInitAdQuality = false;
    private static JSONObject mIronSourceConfig;
    private static PinLevelPlayRewardedVideoListener mListener;

    public static JSONObject getIronSourceConfig() {
        return mIronSourceConfig;
    }

    /**
     * Every path ends on the main thread with GTSDK.shared.close() followed by one callback,
     * except when no user is logged in. In that case requireLogin closes and shows an alert, and
     * neither onComplete nor onFail is called. A later call after success returns the cached
     * config without touching the SDK.
     */
    public static void init(final Activity activity, PinLevelPlayRewardedVideoListener listener, InitIronSourceCallback callback) {
        GTSDK.shared.showHub();
        if (mIronSourceConfig != null) {
            Utils.runOnMainThread(() -> {
                GTSDK.shared.close();
                callback.onComplete(mIronSourceConfig);
            });
        } else {
            if (isIronSourceClass()) {
                mListener = listener;
                IronSource.setLevelPlayRewardedVideoListener(listener);
                UserInfo userInfo = requireLogin(activity);
                if (userInfo == null) return;
                IronSource.setUserId(userInfo.userId);
                // File reading and SDK init run off the main thread. The config is stored only
                // when init completes, so checkInit reports true from then on.
                new Thread(() -> {
                    try {
                        JSONObject config = new JSONObject(Utils.assetReadJson(activity, "IronSourceConfig.json"));
                        // Only the string entries of "beforeInit" are applied before init; the
                        // remaining settings wait for completion.
                        JSONObject beforeInit = config.optJSONObject("beforeInit");
                        setAdvancedSettings(beforeInit);
                        IronSource.init(activity, GTSDK.shared.gameInfo.ironResourceAppKey, () -> {
                            mIronSourceConfig = config;
                            Utils.printLog("onInitializationComplete");
                            enableLog();
                            boolean consent = mIronSourceConfig.optBoolean("consent");
                            IronSource.setConsent(consent);
                            // Applies top-level string entries. Nested objects such as
                            // "beforeInit" and non-string values such as a boolean consent are
                            // skipped here.
                            setAdvancedSettings(mIronSourceConfig);
                            Utils.runOnMainThread(() -> {
                                GTSDK.shared.close();
                                callback.onComplete(mIronSourceConfig);
                            });
                        }, IronSource.AD_UNIT.REWARDED_VIDEO);
                    } catch (Exception e) {
                        // Any failure, including a missing asset or malformed JSON, reports
                        // onFail.
                        Utils.printLog(e.getMessage());
                        Utils.runOnMainThread(() -> {
                            GTSDK.shared.close();
                            callback.onFail();
                        });
                    }
                }).start();

            } else {
                Utils.runOnMainThread(() -> {
                    GTSDK.shared.close();
                    callback.onFail();
                });
            }
        }
    }

    public static void onPause() {
        if (isIronSourceClass()) {
            IronSource.onPause(Utils.getActivity());
        }
    }

    public static void onResume() {
        if (isIronSourceClass()) {
            IronSource.onResume(Utils.getActivity());
        }
    }

    public static void setMetaData(String key, String value) {
        if (isIronSourceClass()) {
            IronSource.setMetaData(key, value);
        }
    }

    public static void setMetaData(String key, List<String> value) {
        if (isIronSourceClass()) {
            IronSource.setMetaData(key, value);
        }
    }

    /**
     * Only String values become metadata; arrays, numbers and objects are ignored, unlike
     * IronAdapter, which also accepts string arrays. This calls IronSource directly, so callers
     * must have checked for the class first.
     */
    private static void setAdvancedSettings(JSONObject jsonObject) {
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.opt(key);
                if (value instanceof String) {
                    IronSource.setMetaData(key, (String) value);
                }
            }
        }
    }

    /**
     * Sets both the console and publisher loggers to level 0 when Log.IS_LOG_ENABLE is set and the
     * logger class is present.
     */
    public static void enableLog() {
        if (Log.IS_LOG_ENABLE && Utils.isClass("com.ironsource.mediationsdk.logger.IronSourceLoggerManager")) {
            IronSourceLoggerManager.getLogger().setLoggerDebugLevel("console", 0);
            IronSourceLoggerManager.getLogger().setLoggerDebugLevel("publisher", 0);
        }
    }

    public static boolean checkInit() {
        return mIronSourceConfig != null;
    }

    /**
     * Throws unless init has stored the config and the SDK is present. The ad is shown only when
     * the placement exists, its reported name equals the requested one, and it is not capped. Any
     * other case calls mListener.onFailed if a listener was registered.
     */
    public static void showVideoAds(Activity activity, RewardVideo rewardVideo) {
        if (!checkInit()) {
            throw new RuntimeException("Iron Adapter needs init");
        }

        if (!isIronSourceClass()) {
            throw new RuntimeException("Implement IronSource library");
        }

        IronSource.shouldTrackNetworkState(activity, rewardVideo.getTrackNetworkState());
        Placement placement = IronSource.getRewardedVideoPlacementInfo(rewardVideo.getPlacementName());
        if (placement != null) {
            String placementName = placement.getPlacementName();
            if (placementName.equals(rewardVideo.getPlacementName())) {
                if (!IronSource.isRewardedVideoPlacementCapped(rewardVideo.getPlacementName())) {
                    IronSource.showRewardedVideo(placementName);
                } else if (mListener != null) {
                    mListener.onFailed();
                }
            } else if (mListener != null) {
                mListener.onFailed();
            }
        } else if (mListener != null) {
            mListener.onFailed();
        }
    }

    public static void setDynamicUserId(String userId) {
        if (isIronSourceClass()) {
            IronSource.setDynamicUserId(userId);
        }
    }

    public static void initAdQuality(Activity activity) {
        if (!isInitAdQuality) {
            IronSourceAdQuality.getInstance().initialize(activity, GTSDK.shared.gameInfo.ironResourceAppKey);
            isInitAdQuality = true;
        }
    }

    public static void validateIntegration(Activity activity) {
        if (!isIronSourceClass()) {
            throw new RuntimeException("Implement IronSource library");
        }

        IntegrationHelper.validateIntegration(activity);
    }

    /**
     * Returns the current user. When there is none, it records the activity, posts a close and the
     * login-required alert to the main thread, and returns null.
     */
    private static UserInfo requireLogin(Activity activity) {
        UserInfo userInfo = GTSDK.currentUserInfo();
        if (userInfo == null) {
            Utils.setActivity(activity);
            Utils.runOnMainThread(() -> {
                GTSDK.shared.close();
                Utils.showAlert(Utils.getString(R.string.notice), Utils.getString(R.string.needLoginToUseFeatureMessage),
                        Utils.getString(R.string.ok), null);
            });
        }
        return userInfo;
    }

    private static boolean isIronSourceClass() {
        return Utils.isClass("com.ironsource.mediationsdk.IronSource");
    }


    public interface InitIronSourceCallback {
        void onComplete(JSONObject jsonObject);

        void onFail();
    }
}
