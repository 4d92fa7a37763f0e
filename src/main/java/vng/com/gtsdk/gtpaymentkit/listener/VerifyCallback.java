/*
 * Outcome of BasePassPayment.verifyReceipt. isConsumeItem is true when the server's answer is
 * final (no retry follows), so the purchase is consumed.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

public interface VerifyCallback {
    void verifySuccess();

    void verifyFail(String message, boolean isConsumeItem);
}
