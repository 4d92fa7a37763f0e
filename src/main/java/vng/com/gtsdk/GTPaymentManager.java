/*
 * Wraps one shared payment adapter, which is created at runtime from a fixed class name through
 * BasePaymentAdapter.create. Every entry point creates that static adapter first if it is still
 * null, then hands the work to it. Lookups where no adapter can be created are dropped, except in
 * pay, which reports it through Utils.throwException. pay sets the caller's activity as current
 * and waits until MainActivity is ready before it starts a purchase. pause and resume turn the
 * adapter's check of non-consumed items off and back on, and MainActivity forwards activity
 * results here.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.gtpaymentkit.adapter.BasePaymentAdapter;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;

public class GTPaymentManager {
    private static final String PAYMENT_ADAPTER_CLASS = "vng.com.gtsdk.gtpaymentkit.adapter.PaymentAdapter";
    /**
     * Static and shared by all entry points, so whichever method runs first creates the adapter
     * and later calls reuse it.
     */
    private static BasePaymentAdapter pAdapter = null;
    public static GTPaymentManager shared = null;
    /**
     * Creates shared only once. The inner null check is still needed because the static entry
     * points may already have created the adapter before init runs.
     */
    public static void init() {
        if (shared == null) {
            shared = new GTPaymentManager();
            if (pAdapter == null) {
                pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);
            }
        }
    }

    public GTPaymentManager() {
    }

    public void resume() {
        // Nothing happens unless a non-empty "BOOTSTRAP" value is stored; TextUtils.isEmpty treats
        // null as empty.
        String token = Utils.loadString("BOOTSTRAP");
        if (!TextUtils.isEmpty(token)) {
            if (pAdapter == null) {
                pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);
            }

            if (pAdapter != null) {
                Utils.printLog("GoogleIAPService: PaymentManager resume");
                pAdapter.checkItemNonConsume();
            }
        }
    }

    public void pause() {
        if (pAdapter == null) {
            pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);
        }

        if (pAdapter != null) {
            Utils.printLog("GoogleIAPService: PaymentManager pause");
            // Only turns off the non-consumed item check; a later resume turns it back on through
            // checkItemNonConsume.
            pAdapter.setCheckNonConsume(false);
        }

    }


    public static void pay(Activity act, final PaymentInfo paymemtInfo, final PaymentListener listener) {
        Utils.reInitSDK(act);

        // The old activity is saved before it is overwritten, so it can be put back if this
        // payment is refused.
        final Activity previousAct = Utils.getActivity();
        Utils.setActivity(act);

        // onReady runs at once when a MainActivity already exists; otherwise it runs from
        // MainActivity.onCreate after the activity starts.
        MainActivity.show(act, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                if (pAdapter == null) {
                    pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);
                }

                if (pAdapter != null) {
                    // Only one payment may run at a time. A refused call only puts back the
                    // previous activity, and its listener is never called on this path.
                    if (!pAdapter.isProcessing) {
                        pAdapter.start(paymemtInfo, listener);
                    } else if (previousAct != null) {
                        Utils.setActivity(previousAct);
                    }
                } else {
                    Utils.throwException(new Exception("Hasnt implementation gtpaymentKit"));
                }
            }
        });
    }

    public static void checkItemReward(CheckHasRewardListener checkHasRewardListener) {
        if (pAdapter == null) {
            pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);
        }

        if (pAdapter != null) {
            pAdapter.checkItemReward(checkHasRewardListener);
        }
    }


    public static void verifyRewared(RewardInfo rewardInfo, VerifyRewardListener verifyRewardListener) {
        if (pAdapter == null) {
            pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);
        }
        if (pAdapter != null) {
            pAdapter.verifyRewared(rewardInfo, verifyRewardListener);
        }
    }

    /**
     * Unlike the other entry points, this does not create an adapter, so results arriving before
     * any payment call are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("GTSDK_LOG", "Payment onActivityResult");
        if (pAdapter != null) {
            pAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }
    public enum EnviromentMode{
        DEVELOPMENT,
        PRODUCTION,
        SANBOX
    }
}
