/*
 * Outcome of GTPaymentManager.checkItemReward.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

public interface CheckHasRewardListener {
    void onSuccess(boolean hasReward);

    void onError(String message);
}
