/*
 * Outcome of GTPaymentManager.pay.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

public interface PaymentListener {
    void onSuccess();

    void onProcessing();

    void onFail(String message);

    void onCancel();
}
