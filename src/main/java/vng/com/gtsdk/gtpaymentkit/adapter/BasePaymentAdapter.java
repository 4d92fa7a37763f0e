/*
 * Base for payment adapters: it holds the request and listener of the current payment, tracks
 * whether one is in progress, and reports its outcome. A subclass is made by class name through
 * create. start must run before onSuccess, onProcessing, onFail or onCancel, because those call
 * the listener that start stores. Each outcome clears isProcessing, notifies the listener, then
 * calls GTSDK.shared.close. The wallet root URL is one static value shared by every instance:
 * setWalletUrl overwrites it, and getWalletRoot falls back to a default built from the game ID.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.content.Intent;

import java.lang.reflect.Constructor;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;

public abstract class BasePaymentAdapter {
    protected static final int POPUP_SHOW = 1;
    protected static final int ZALO_FORM_SHOW = 2;
    protected static final int ORDER_SUCCESS = 3;
    protected PaymentListener listener;
    protected PaymentInfo paymentInfo;
    /**
     * True from start until one of the outcome methods runs; PaymentAdapter's handleOnFail also
     * clears it.
     */
    public Boolean isProcessing = false;
    private static String WALLET_URL = null;

    /**
     * Writes the static field from an instance method, so the last call from any adapter sets the
     * URL for all of them.
     */
    public void setWalletUrl(String walletUrl) {
        WALLET_URL = walletUrl;
    }
    private boolean isCheckNonConsume = false;

    /**
     * Builds the default only while no URL has been set, then caches it; a later setWalletUrl
     * still replaces it.
     */
    public static final String getWalletRoot() {

        if (WALLET_URL == null) {
            WALLET_URL = "https://vi-" + GTSDK.shared.gameInfo.gameID + ".gamewallet.example";

        }
        return WALLET_URL;
    }

    /**
     * Loads the named class and calls its public no-argument constructor. A missing class, a
     * missing constructor, a constructor that throws, or a class that is not a BasePaymentAdapter
     * all give null, so callers must check the result.
     */
    public static BasePaymentAdapter create(String tag) {
        try {
            Class<?> clazz = Class.forName(tag);
            Constructor<?> ctor = clazz.getConstructor();
            ctor.setAccessible(true);
            Object paymentAdapter = ctor.newInstance();
            return (BasePaymentAdapter) paymentAdapter;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Shows the loading hub before storing the request and listener. Subclasses call this first so
     * the listener is in place before any asynchronous callback can fire.
     */
    public void start(PaymentInfo paymentInfo, PaymentListener listener) {
        //show loading
        MainActivity.currentActivity.showHub();

        this.isProcessing = true;
        this.paymentInfo = paymentInfo;
        this.listener = listener;
    }

    /**
     * Does nothing by default; PaymentAdapter overrides it to scan for unconsumed purchases.
     */
    public void checkItemNonConsume(){

    }

    protected void onSuccess() {
        this.isProcessing = false;
        listener.onSuccess();
        GTSDK.shared.close();
    }

    protected void onProcessing() {
        this.isProcessing = false;
        listener.onProcessing();
        GTSDK.shared.close();
    }

    protected void onFail(String message) {
        this.isProcessing = false;
        listener.onFail(message);
        GTSDK.shared.close();
    }

    protected void onCancel() {
        this.isProcessing = false;
        listener.onCancel();
        GTSDK.shared.close();
    }

    public abstract void checkItemReward(CheckHasRewardListener callback);

    public abstract void verifyRewared(RewardInfo rewardInfo, VerifyRewardListener callback);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public boolean isCheckNonConsume() {
        return isCheckNonConsume;
    }

    public void setCheckNonConsume(boolean checkNonConsume) {
        isCheckNonConsume = checkNonConsume;
    }
}
