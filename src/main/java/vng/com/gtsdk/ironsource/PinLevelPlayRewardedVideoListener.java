/*
 * Adapts IronSource's rewarded video callbacks. Each final on* method logs its arguments and posts
 * to the main thread a call to a matching no-op hook that subclasses override. onFailed is not
 * part of the SDK interface; PinIronSource.showVideoAds raises it when a placement cannot be
 * shown.
 */
package vng.com.gtsdk.ironsource;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;

public class PinLevelPlayRewardedVideoListener implements LevelPlayRewardedVideoListener {
    /**
     * Hooks run on the main thread and do nothing by default, so a subclass overrides only the
     * ones it needs.
     */
    public void adAvailable(AdInfo adInfo) {
    }

    public void adUnavailable() {
    }

    public void adOpened(AdInfo adInfo) {
    }

    public void adShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
    }

    public void adClicked(Placement placement, AdInfo adInfo) {
    }

    public void adRewarded(Placement placement, AdInfo adInfo) {
    }

    public void adClosed(AdInfo adInfo) {
    }

    public void failed() {
    }

    /**
     * Final so subclasses cannot bypass the logging and the main-thread hop; the hook receives the
     * same arguments on the main thread.
     */
    @Override
    public final void onAdAvailable(AdInfo adInfo) {
        printLog("addInfo: " + adInfo.toString());
        Utils.runOnMainThread(() -> PinLevelPlayRewardedVideoListener.this.adAvailable(adInfo));
    }

    @Override
    public final void onAdUnavailable() {
        // An empty message still logs the calling method's name.
        printLog("");
        Utils.runOnMainThread(() -> PinLevelPlayRewardedVideoListener.this.adUnavailable());
    }

    @Override
    public final void onAdOpened(AdInfo adInfo) {
        printLog("addInfo: " + adInfo.toString());
        Utils.runOnMainThread(() -> PinLevelPlayRewardedVideoListener.this.adOpened(adInfo));
    }

    @Override
    public final void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
        printLog("ironSourceError: " + ironSourceError.toString() + " addInfo: " + adInfo.toString());
        Utils.runOnMainThread(() -> PinLevelPlayRewardedVideoListener.this.adShowFailed(ironSourceError, adInfo));
    }

    @Override
    public final void onAdClicked(Placement placement, AdInfo adInfo) {
        printLog("placement: " + placement.toString() + " addInfo: " + adInfo.toString());
        Utils.runOnMainThread(() -> PinLevelPlayRewardedVideoListener.this.adClicked(placement, adInfo));
    }

    @Override
    public final void onAdRewarded(Placement placement, AdInfo adInfo) {
        printLog("placement: " + placement.toString() + " addInfo: " + adInfo.toString());
        Utils.runOnMainThread(() -> PinLevelPlayRewardedVideoListener.this.adRewarded(placement, adInfo));
    }

    @Override
    public final void onAdClosed(AdInfo adInfo) {
        printLog("addInfo: " + adInfo.toString());
        Utils.runOnMainThread(() -> PinLevelPlayRewardedVideoListener.this.adClosed(adInfo));
    }

    public final void onFailed() {
        printLog("");
        Utils.runOnMainThread(() -> PinLevelPlayRewardedVideoListener.this.failed());
    }


    /**
     * Frame 1 of a fresh stack trace is the caller, so a call from onAdClosed logs "onAdClosed
     * addInfo: ...". It must be called directly from the on* method; an extra wrapper in between
     * would log the wrapper's name instead.
     */
    private void printLog(String message) {
        String functionName = new Throwable().getStackTrace()[1].getMethodName();
        Log.d("GTSDK", functionName + " " + message);
    }
}
