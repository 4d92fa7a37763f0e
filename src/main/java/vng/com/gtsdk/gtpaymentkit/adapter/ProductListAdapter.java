/*
 * Looks up store prices for a list of in-app product IDs through the Play Billing library and
 * returns them as SkuDetails. getProductList opens a BillingClient. Once setup finishes, it
 * queries details for every ID as an INAPP product. The async reply is converted entry by entry
 * and passed to onFinish, which delivers the list on the main thread. Empty input, a non-OK query
 * and a service disconnect all end in an empty list rather than an error, so the listener gets the
 * same shape of result in each case.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.SkuDetails;
import vng.com.gtsdk.gtpaymentkit.listener.ProductListListener;

public class ProductListAdapter extends BaseProductListAdapter implements PurchasesUpdatedListener {

    /**
     * The client is built with this object as its purchases listener, so this method must exist.
     * Purchase updates are ignored because this class only reads product details.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
    }

    @Override
    public void getProductList(Activity activity, final List<String> items, final ProductListListener listener) {
        // A null or empty ID list skips the billing connection entirely. The empty result still
        // goes through onFinish, so a non-null listener is always called on the main thread.
        if (!Utils.hasItems(items)) {
            onFinish(new ArrayList<SkuDetails>(), listener);
            return;
        }
        // The client is built from Utils.getActivity(), not from the activity argument. The
        // builder requires setListener, which is why this class implements
        // PurchasesUpdatedListener.
        final BillingClient billingClient = BillingClient.newBuilder(Utils.getActivity())
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                // Every ID is requested with type INAPP, so only one-time products can come back.
                for (int i = 0; i < items.size(); i++) {
                    productList.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(items.get(i))
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build()
                    );
                }

                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();
                billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult1, productDetailsList) -> {
                    List<SkuDetails> temp = new ArrayList<>();
                    // Any non-OK response code leaves temp empty, so the listener receives an
                    // empty list, not an error.
                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (int i = 0; i < productDetailsList.size(); i++) {
                            ProductDetails productDetails = productDetailsList.get(i);
                            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                            String itemType = productDetails.getProductType();
                            String sku = productDetails.getProductId();
                            // Only one-time purchase offers carry price data. A product without
                            // one keeps its ID, title and description but gets empty strings for
                            // price, micros and currency. priceStore is the raw micro amount as
                            // text, so a 1.99 price gives "1990000".
                            String price = oneTimePurchaseOfferDetails != null ? oneTimePurchaseOfferDetails.getFormattedPrice() : "";
                            String priceStore = oneTimePurchaseOfferDetails != null ? oneTimePurchaseOfferDetails.getPriceAmountMicros() + "" : "";
                            String currencyStore = oneTimePurchaseOfferDetails != null ? oneTimePurchaseOfferDetails.getPriceCurrencyCode() : "";
                            String title = productDetails.getTitle();
                            String description = productDetails.getDescription();

                            SkuDetails skuDetails = new SkuDetails(
                                    itemType,
                                    sku,
                                    itemType,
                                    price,
                                    priceStore,
                                    currencyStore,
                                    title,
                                    description);

                            temp.add(skuDetails);
                        }
                    }
                    onFinish(temp, listener);
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("TAG", "Problem setup billing services: Disconnect");
                onFinish(new ArrayList<SkuDetails>(), listener);
            }
        });
    }

    /**
     * Posts the result to the main looper, so the listener runs on the UI thread whichever billing
     * thread produced the list. A null listener means the result is dropped.
     */
    private void onFinish(final List<SkuDetails> temp, final ProductListListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onFinished(temp);
        });
    }
}
