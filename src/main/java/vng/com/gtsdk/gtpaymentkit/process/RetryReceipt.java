/*
 * Schedules re-verification of receipts that failed with a retryable error. updateReceipt advances
 * a receipt's backoff step and, while steps remain, parks it under gtPendingReceipt in
 * StackReceiptInfo. It then restarts a single CountDownTimer aimed at the receipt that
 * getFirstUpdateTime returns. When the timer ends, the receipts that popAllAtTime returns are
 * taken off the stack and handed one by one to the registered RetryReceiptCallback.
 */
package vng.com.gtsdk.gtpaymentkit.process;

import android.os.CountDownTimer;

import java.util.ArrayList;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.gtpaymentkit.config.TimeVerify;
import vng.com.gtsdk.gtpaymentkit.model.ReceiptInfo;

public class RetryReceipt {

    private static RetryReceipt instance;
    /**
     * Only one timer exists at a time; start cancels the old one before creating a new one.
     */
    private CountDownTimer mCountDownTimer;
    private RetryReceiptCallback mRetryReceiptCallback;

    public static RetryReceipt getInstance() {
        if (instance == null) {
            instance = new RetryReceipt();
        }
        return instance;
    }

    private RetryReceipt() {
    }

    public void setCallback(RetryReceiptCallback callback) {
        mRetryReceiptCallback = callback;
    }

    public void updateReceipt(ReceiptInfo receiptInfo) {
        // This is decided before update() moves the counter. With the six-step schedule, a receipt
        // is queued while its count is -1 through 5, so at most seven times. A receipt that
        // contains already reports is not added again.
        boolean isSaveReceipt = !StackReceiptInfo.getInstance().contains(receiptInfo) && receiptInfo.getCountVerified() < TimeVerify.length();
        Utils.printLog("GoogleIAPService: Start updateReceipt item: " + receiptInfo.getSkuID() + " isSave: " + isSaveReceipt + ", detail: " + receiptInfo.toJson());
        receiptInfo.update();
        Utils.printLog("GoogleIAPService: End updateReceipt item: " + receiptInfo.getSkuID());
        if (isSaveReceipt) {
            StackReceiptInfo.getInstance().add("gtPendingReceipt", receiptInfo);
        }
        // The timer is restarted even when nothing was queued, so it always targets the current
        // pending set.
        start();
    }

    public boolean isItemHashNotVerified(String skuID) {
        return StackReceiptInfo.getInstance().contains(skuID);
    }

    public synchronized void start() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (StackReceiptInfo.getInstance().hasItems("gtPendingReceipt")) {
            ReceiptInfo receiptInfo = StackReceiptInfo.getInstance().getFirstUpdateTime("gtPendingReceipt");
            if (receiptInfo != null) {
                long millisecondTime = receiptInfo.getTimeUpdateWithMilisecond();
                // delta is zero or negative when the due time has already passed. A first retry is
                // one example, because update leaves the call time at construction time.
                // CountDownTimer then finishes almost at once.
                final long delta = millisecondTime - System.currentTimeMillis();
                Utils.printLog("GoogleIAPService: Start CountDown with delta time: " + delta);
                mCountDownTimer = new CountDownTimer(delta, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        Utils.printLog("GoogleIAPService: Finish CountDown with delta time: " + delta);
                        ArrayList<ReceiptInfo> totalListVerify = StackReceiptInfo.getInstance().popAllAtTime("gtPendingReceipt");
                        // The timer is set again for the remaining receipts before the callbacks
                        // run. Receipts that fail again call updateReceipt, which restarts the
                        // timer with their new times.
                        RetryReceipt.getInstance().start();
                        for (int i = 0; i < totalListVerify.size(); i++) {
                            ReceiptInfo temp = totalListVerify.get(i);
                            // There is no null check here, so setCallback must be called before
                            // any timer can finish.
                            mRetryReceiptCallback.onFinish(temp);
                        }
                    }
                }.start();
            }
        }
    }

    public interface RetryReceiptCallback {
        void onFinish(ReceiptInfo receiptInfo);
    }
}
