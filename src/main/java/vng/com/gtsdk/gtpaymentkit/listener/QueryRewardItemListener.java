/*
 * Outcome of StorePayment.queryRewardItem: the owned pre-registration reward purchase, or null
 * when there is none.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

import com.android.billingclient.api.Purchase;

public interface QueryRewardItemListener {
    void onQuerySuccess(Purchase purchase);

    void onQueryFail(Error error);
}
