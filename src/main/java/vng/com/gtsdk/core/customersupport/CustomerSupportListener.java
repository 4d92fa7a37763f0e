/*
 * Outcome of GTSDK.showCustomerSuppport: the page was closed, or it could not open.
 */
package vng.com.gtsdk.core.customersupport;

public interface CustomerSupportListener {
    void onComplete();

    void onError(Error error);
}
