/*
 * Wraps the Play Billing client as a lazily created singleton that checks products, launches
 * purchases, and acknowledges, consumes and queries in-app purchases. Every operation goes through
 * setup, which queues callers while one connection attempt is pending and then releases them all
 * on success or on failure. pay stores the product and its listener in fields. The billing library
 * then calls onPurchasesUpdated, which matches the returned purchases to that product and runs
 * them through handlePurchasesList and handlePurchaseItem. A PURCHASED purchase is reported as a
 * success only after acknowledgePurchase completes, and it is skipped when it lacks an order id or
 * the account id that pay attached. Most results are posted through PaymentUtils.runOnUI.
 */
package vng.com.gtsdk.gtpaymentkit.process;

import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.gtiapkit.R;
import vng.com.gtsdk.gtpaymentkit.helper.PaymentUtils;
import vng.com.gtsdk.gtpaymentkit.listener.QueryRewardItemListener;
import vng.com.gtsdk.gtpaymentkit.model.OrderEntity;
import vng.com.gtsdk.gtpaymentkit.model.PurchaseFrom;

/**
 * Registered as the listener of the single BillingClient built in the constructor, so every
 * purchase flow result reaches onPurchasesUpdated, including results that arrive while no pay call
 * is waiting.
 */
public class StorePayment implements PurchasesUpdatedListener {

    private static StorePayment instance;
    /**
     * Callers waiting for a connection. setup adds to it while the client is not ready, and
     * createBillingClientSuccess or createBillingClientError notifies every entry and then clears
     * it.
     */
    private final List<GoogleServiceInitListener> serviceInitListenersList = new ArrayList<>();
    private final BillingClient billingClient;
    /**
     * True only between startConnection and its first callback. It stops a second setup call from
     * starting another connection while one is pending; that call is only queued.
     */
    private boolean isInitBillingClient = false;
    /**
     * Product of the purchase flow last started by pay. onPurchasesUpdated matches purchases
     * against it, and the OWNER onComplete callback resets it to null. A new pay call replaces it.
     */
    private ProductDetails currentProductDetails;
    /**
     * Receives the result of the pending pay flow. While it is null, onPurchasesUpdated only
     * acknowledges purchases and reports nothing.
     */
    private StorePaymentPayListener storePaymentPayListener;

    private StorePayment() {
        // Built once, with the activity Utils.getActivity() returns at the first getInstance call.
        // Pending purchases are enabled, so PENDING purchases can appear in results;
        // handlePurchaseItem reports them as failures with isPending true.
        billingClient = BillingClient.newBuilder(Utils.getActivity())
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    public static StorePayment getInstance() {
        // Created lazily on first use. This is the only place the constructor runs, so an activity
        // must be available from Utils.getActivity() at that moment.
        if (instance == null) {
            instance = new StorePayment();
        }
        return instance;
    }

    /**
     * Reports whether an owned in-app purchase exists for productDetails. Any from other than
     * RESUME_APP is changed to INVENTORY_STORE, so only the first purchase that contains the
     * product is handled. RESUME_APP handles every owned purchase, and the listener gets one
     * callback for each.
     */
    public void checkItemNonConsume(ProductDetails productDetails, final PurchaseFrom from, final StorePaymentPayListener listener) {
        setup(new GoogleServiceInitListener() {
            @Override
            public void onSuccess(BillingClient billingClient) {
                // queryPurchasesAsync completes with an empty list on any failure, and
                // handlePurchasesList turns that into a single item-not-found payFail.
                queryPurchasesAsync(purchasesListener -> handlePurchasesList(purchasesListener, productDetails, from == PurchaseFrom.RESUME_APP ? from : PurchaseFrom.INVENTORY_STORE, new PurchaseListUpdateListener() {
                    @Override
                    public void onNext(Purchase purchase, ProductDetails productDetails, PurchaseFrom from) {
                        listener.paySuccess(purchase, productDetails, from);
                    }

                    @Override
                    public void onFailed(Purchase purchase, ProductDetails productDetails, String errorCode, boolean cancel, PurchaseFrom from) {
                        listener.payFail(purchase, productDetails, errorCode, cancel, from);
                    }

                    @Override
                    public void onSkip(Purchase purchase, String message, PurchaseFrom from) {
                        listener.paySkip(purchase, from);
                    }

                    @Override
                    public void onComplete(PurchaseFrom from) {

                    }
                }));

            }

            @Override
            public void onError(String message) {
            }
        });

    }

    /**
     * Runs serviceInitListener once the client is connected. Example: while disconnected, A, B and
     * C call in a row. A is queued, sets the flag and starts the connection. B and C are queued
     * and return. On an OK result, A, B and C each get onSuccess once, in that order. A null
     * listener is ignored.
     */
    private void setup(final GoogleServiceInitListener serviceInitListener) {

        if (serviceInitListener == null) {
            return;
        }

        if (billingClient == null) {
            return;

        }

        // Already connected: the listener runs at once through createBillingClientSuccess, and the
        // flag is left unchanged.
        if (billingClient.isReady()) {
            createBillingClientSuccess(billingClient, serviceInitListener);
            return;
        } else {
            // The listener is queued before the flag check, so a caller that arrives during a
            // pending connection still gets the result of that attempt.
            serviceInitListenersList.add(serviceInitListener);
            if (isInitBillingClient) {
                return;
            }
        }


        // Set before startConnection so that any setup call made before the callback only queues
        // its listener.
        isInitBillingClient = true;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Cleared in every outcome, so a later setup call can start a new connection after
                // a failure or a disconnect.
                isInitBillingClient = false;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // isBillingClientValidate returns true when the client is null or not ready,
                    // so even an OK response fails every queued caller if the client is not ready
                    // at this point.
                    if (isBillingClientValidate(billingClient)) {
                        String errorCode = "billingClient == null";
                        Utils.printLog("GoogleIAPService: " + errorCode);
                        createBillingClientError(errorCode);
                        return;
                    }
                    // serviceInitListener is already in the queue here. createBillingClientSuccess
                    // notices that and calls it only once.
                    createBillingClientSuccess(billingClient, serviceInitListener);

                } else {
                    // Every non-OK setup response is reported with the not-signed-in error code.
                    // The raw response code goes only to the log.
                    final String errorCode = ErrorCode.NOT_SIGN_IN_GOOGLE_PLAY_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.notSignInGooglePlay));
                    Utils.printLog("GoogleIAPService: Problem setting up in-app billing: " + errorCode + " response code: " + billingResult.getResponseCode());
                    createBillingClientError(errorCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect fails every caller still queued. Callers already released with
                // onSuccess are not notified.
                isInitBillingClient = false;
                String errorCode = "onBillingServiceDisconnected";
                createBillingClientError(errorCode);
            }
        });

    }

    /**
     * Example: queue [A, B] with serviceInitListener B. A and B each get onSuccess once, and
     * listenerExecute becomes false, so B is not called again. From the isReady path with C not
     * queued, any queued listeners run first, then C. The queue is cleared afterwards.
     */
    private void createBillingClientSuccess(final BillingClient billingClient, final GoogleServiceInitListener serviceInitListener) {
        PaymentUtils.runOnUI(() -> {
            boolean listenerExecute = true;
            for (GoogleServiceInitListener listener : serviceInitListenersList) {
                if (serviceInitListener == listener) {
                    listenerExecute = false;
                }
                listener.onSuccess(billingClient);
            }

            // để đảm bảo queue sẽ bắt được kết quả
            if (listenerExecute) {
                serviceInitListener.onSuccess(billingClient);
            }
            serviceInitListenersList.clear();
        });
    }

    /**
     * Only queued listeners are told. A listener from the isReady path never reaches this method.
     */
    private void createBillingClientError(final String errorCode) {
        PaymentUtils.runOnUI(() -> {
            for (GoogleServiceInitListener listener : serviceInitListenersList) {
                Utils.printLog("GoogleIAPService: createBillingClientError: " + listener + " with message: " + errorCode);
                listener.onError(errorCode);
            }

            serviceInitListenersList.clear();
        });
    }

    /**
     * Calls onComplete once for each purchase, or once with null when the list is null or empty.
     * With a null listener nothing is acknowledged at all.
     */
    public void acknowledgePurchase(List<Purchase> purchases, final AcknowledgePurchaseListener listener) {
        if (listener == null) {
            return;
        }

        if (Utils.hasItems(purchases)) {
            for (Purchase purchase : purchases) {
                acknowledgePurchase(purchase, listener);
            }
        } else {
            listener.onComplete(null);
        }
    }

    /**
     * Always ends in exactly one listener.onComplete(purchase). The purchase is sent to Play only
     * when it is PURCHASED, has a non-empty account id and order id, and is not yet acknowledged.
     * Pending purchases, and purchases missing either id, pass through unacknowledged.
     */
    public void acknowledgePurchase(final Purchase purchase, final AcknowledgePurchaseListener listener) {
        if (listener == null) {
            return;
        }

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String itemID = "";
            if (purchase.getAccountIdentifiers() != null) {
                // This is the account id that pay sets from the order number. The method requires
                // it to be non-empty before it acknowledges.
                itemID = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            }
            if (Utils.isTextEmpty(itemID)) {
                listener.onComplete(purchase);
                return;
            }

            if (Utils.isTextEmpty(purchase.getOrderId())) {
                listener.onComplete(purchase);
                return;
            }

            // An acknowledged purchase is never sent again. It goes straight to onComplete.
            if (!purchase.isAcknowledged()) {
                final AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                Utils.printLog("GoogleIAPService: Start acknowledgePurchase item: " + purchase.getProducts().toString());

                setup(new GoogleServiceInitListener() {
                    @Override
                    public void onSuccess(BillingClient billingClient) {
                        // billingResult is only logged. onComplete fires whatever its response
                        // code.
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                            Utils.printLog("GoogleIAPService: End acknowledgePurchase Success item: " + purchase.getProducts().toString() + " message: " + billingResult);
                            PaymentUtils.runOnUI(() -> listener.onComplete(purchase));
                        });
                    }

                    // A setup failure still completes the purchase, so callers that wait on
                    // onComplete, such as handlePurchaseItem, always continue.
                    @Override
                    public void onError(String message) {
                        Utils.printLog("GoogleIAPService: End acknowledgePurchase Success item: " + purchase.getProducts().toString() + " with message: " + message);
                        PaymentUtils.runOnUI(() -> listener.onComplete(purchase));
                    }
                });
            } else {
                Utils.printLog("GoogleIAPService: Ignore acknowledgePurchase item: " + purchase.getProducts().toString() + " acknowledgePurchase: " + purchase.isAcknowledged());
                listener.onComplete(purchase);
            }
        } else {
            Utils.printLog("GoogleIAPService: acknowledgePurchase item: " + purchase.getProducts().toString() + " is Pending");
            listener.onComplete(purchase);
        }
    }


    /**
     * Picks the first owned in-app purchase whose order id and developer payload are both empty.
     * onQuerySuccess receives null when none matches. A setup failure goes to onQueryFail instead.
     */
    public void queryRewardItem(final QueryRewardItemListener queryRewardItemListener) {
        setup(new GoogleServiceInitListener() {
            @Override
            public void onSuccess(BillingClient billingClient) {
                queryPurchasesAsync(purchasesListener -> {
                    Purchase currentPurchase = null;
                    for (Purchase purchase : purchasesListener) {
                        if (purchase.getOrderId().isEmpty() && purchase.getDeveloperPayload().isEmpty()) {
                            currentPurchase = purchase;
                            break;
                        }
                    }

                    queryRewardSuccess(currentPurchase, queryRewardItemListener);
                });
            }

            @Override
            public void onError(String message) {
                queryRewardError(message, queryRewardItemListener);
            }
        });
    }

    /**
     * Reads owned purchases of type INAPP only. If the client is not ready or setup fails, it
     * completes with an empty list, the same as owning nothing. On the library path only the
     * purchase list is passed on, and billingResult is not inspected.
     */
    public void queryPurchasesAsync(final QueryPurchasesListener queryPurchasesListener) {
        setup(new GoogleServiceInitListener() {
            @Override
            public void onSuccess(BillingClient billingClient) {
                if (isBillingClientValidate(billingClient)) {
                    // A client that stops being ready between setup and this call gives an empty
                    // result instead of a query.
                    queryPurchasesListener.onComplete(new ArrayList<>());
                    return;
                }

                final QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                Utils.printLog("GoogleIAPService: Start queryPurchasesAsync");
                billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchases) -> {
                    Utils.printLog("GoogleIAPService: End queryPurchasesAsync");
                    PaymentUtils.runOnUI(() -> queryPurchasesListener.onComplete(purchases));
                });
            }

            @Override
            public void onError(String message) {
                queryPurchasesListener.onComplete(new ArrayList<>());
            }
        });
    }

    /**
     * Drops the error when no listener is given; otherwise the message is wrapped in a
     * java.lang.Error.
     */
    private void queryRewardError(final String message, final QueryRewardItemListener queryRewardItemListener) {
        if (queryRewardItemListener == null) {
            return;
        }
        PaymentUtils.runOnUI(() -> queryRewardItemListener.onQueryFail(new Error(message)));
    }

    /**
     * purchase may be null, meaning no matching purchase was found.
     */
    private void queryRewardSuccess(final Purchase purchase, final QueryRewardItemListener queryRewardItemListener) {
        if (queryRewardItemListener == null) {
            return;
        }
        PaymentUtils.runOnUI(() -> queryRewardItemListener.onQuerySuccess(purchase));
    }

    /**
     * Queries details for the single item id of paymentInfo. It forwards the details with that
     * exact id, or a failure message. The whole-list callback is ignored here.
     */
    public void checkItemInStore(final PaymentInfo paymentInfo, final StorePaymentCheckListener storePaymentListener) {
        setup(new GoogleServiceInitListener() {
            @Override
            public void onSuccess(BillingClient billingClient) {
                // Only one id is queried, and it is also the itemID used to pick the result.
                final List<String> moreSkuIds = new ArrayList<>();
                moreSkuIds.add(paymentInfo.getItemID());

                checkItemInStore(billingClient, moreSkuIds, paymentInfo.getItemID(), new QueryListener() {
                    @Override
                    public void onSuccessWithProductDetailsList(List<ProductDetails> productDetails) {
                    }

                    @Override
                    public void onSuccessWithProductDetails(ProductDetails productDetails) {
                        storePaymentListener.checkItemSuccess(productDetails);
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        storePaymentListener.checkItemFail(errorMessage);
                    }
                });
            }

            @Override
            public void onError(String message) {
                storePaymentListener.checkItemFail(message);
            }
        });
    }

    /**
     * Starts a purchase flow. Example: orderNumber 1234 is sent as account id "1234". That string
     * is what acknowledgePurchase and handlePurchaseItem later require to be non-empty. The return
     * value of launchBillingFlow is not checked. The outcome arrives through onPurchasesUpdated,
     * which reads the two fields set below.
     */
    public void pay(final ProductDetails productDetails, final OrderEntity orderEntity, final StorePaymentPayListener storePaymentPayListener) {
        // Stored before setup, so the fields are in place before any launchBillingFlow result can
        // reach onPurchasesUpdated.
        currentProductDetails = productDetails;
        this.storePaymentPayListener = storePaymentPayListener;
        setup(new GoogleServiceInitListener() {
            @Override
            public void onSuccess(BillingClient billingClient) {
                final List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build());
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(String.valueOf(orderEntity.orderNumber))
                        .build();

                billingClient.launchBillingFlow(Utils.getActivity(), billingFlowParams);
            }

            @Override
            public void onError(String message) {
                // A setup failure is reported directly as a non-pending OWNER failure with no
                // purchase.
                storePaymentPayListener.payFail(null, productDetails, message, false, PurchaseFrom.OWNER);
            }
        });
    }

    /**
     * Consumes the first owned purchase whose product list contains itemID. An empty id returns at
     * once. If no purchase matches, the listener is never called.
     */
    public void consumeItem(final String itemID, final ConsumeResponseListener mConsumeFinishedListener) {
        if (Utils.isTextEmpty(itemID)) {
            return;
        }

        setup(new GoogleServiceInitListener() {
            @Override
            public void onSuccess(BillingClient billingClient) {
                queryPurchasesAsync(purchasesListener -> {
                    for (Purchase purchase : purchasesListener) {
                        if (purchase.getProducts().contains(itemID)) {
                            consumeItem(purchase, mConsumeFinishedListener);
                            break;
                        }
                    }
                });
            }

            @Override
            public void onError(String message) {
                consumeResult(null, message, mConsumeFinishedListener);
            }
        });

    }

    /**
     * Consumes by purchase token. A null purchase returns with no callback. The result, or a setup
     * error, goes through consumeResult.
     */
    public void consumeItem(final Purchase purchase, final ConsumeResponseListener mConsumeFinishedListener) {
        if (purchase == null) {
            return;
        }

        setup(new GoogleServiceInitListener() {
            @Override
            public void onSuccess(BillingClient billingClient) {
                Utils.printLog("GoogleIAPService: Start Consume itemID: " + purchase.getProducts());
                final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();


                billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
                    Utils.printLog("GoogleIAPService: End Consume itemID: " + purchase.getProducts() + " result: " + purchaseToken);
                    consumeResult(billingResult, purchaseToken, mConsumeFinishedListener);
                });
            }

            @Override
            public void onError(String message) {
                consumeResult(null, message, mConsumeFinishedListener);
            }
        });

    }

    /**
     * Swaps in a default BillingResult when none exists, so the listener never receives null. On
     * the setup-error path the second argument carries the error message, not a purchase token.
     */
    private void consumeResult(final BillingResult billingResult, final String purchaseToken, final ConsumeResponseListener mConsumeFinishedListener) {
        if (mConsumeFinishedListener == null) {
            return;
        }

        PaymentUtils.runOnUI(() -> mConsumeFinishedListener.onConsumeResponse(billingResult != null ? billingResult : new BillingResult(), purchaseToken));
    }

    /**
     * Queries INAPP details for every id in moreSkuIds. Any non-empty result first fires
     * onSuccessWithProductDetailsList, and itemID then selects one item. Example: ids [a, b]. With
     * itemID "b", the list callback fires, then b's details. With "c", the list callback fires,
     * then not-found. With null, only the list callback fires, because equals(null) never matches
     * and no failure is sent.
     */
    private void checkItemInStore(final BillingClient billingClient, final List<String> moreSkuIds, final String itemID, final QueryListener queryListener) {

        // Fails fast with the network error code when the client is null or not ready, before any
        // request is built.
        if (isBillingClientValidate(billingClient)) {
            String errorNetwork = ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.networkErrorMessage));
            queryListener.onFailed(errorNetwork);
            return;
        }

        final List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        for (int i = 0; i < moreSkuIds.size(); i++) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(moreSkuIds.get(i))
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        final QueryProductDetailsParams querySkuDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        Utils.printLog("GoogleIAPService: Start check item in store, moreSkuIds: " + moreSkuIds + " itemID: " + itemID);

        billingClient.queryProductDetailsAsync(querySkuDetailsParams, (billingResult, productDetailsList) -> {
            // The client is checked again after the async reply, so a disconnect during the query
            // is reported as a network error.
            if (isBillingClientValidate(billingClient) || billingResult == null) {
                String errorNetwork = ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.networkErrorMessage));
                PaymentUtils.runOnUI(() -> queryListener.onFailed(errorNetwork));
                return;
            }

            if (Utils.hasItems(productDetailsList)) {
                Utils.printLog("GoogleIAPService: End check item in store successful, moreSkuIds: " + moreSkuIds + " itemID: " + itemID + " , detail: " + TextUtils.join(", ", productDetailsList));
                PaymentUtils.runOnUI(() -> queryListener.onSuccessWithProductDetailsList(productDetailsList));
                // The list callback has already been posted at this point. The single-item result
                // is posted after it, in that order.
                ProductDetails detail = getSkuDetails(itemID, productDetailsList);
                if (detail != null) {
                    PaymentUtils.runOnUI(() -> queryListener.onSuccessWithProductDetails(detail));
                } else if (itemID != null) {
                    String errorCode = ErrorCode.ITEM_NOT_FOUND_CHECK_ITEM_FROM_STORE_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.productNotFoundMessage));
                    PaymentUtils.runOnUI(() -> queryListener.onFailed(errorCode));
                }
            } else {
                // An empty or null detail list fails with the product-not-found code, even when
                // itemID is null.
                Utils.printLog("GoogleIAPService: productDetailsList is empty");
                String errorCode = ErrorCode.ITEM_NOT_FOUND_CHECK_ITEM_FROM_STORE_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.productNotFoundMessage));
                PaymentUtils.runOnUI(() -> queryListener.onFailed(errorCode));
            }

        });

    }

    /**
     * Returns true when the client is unusable, either null or not connected. Every caller treats
     * true as the error case.
     */
    private boolean isBillingClientValidate(BillingClient billingClient) {
        return billingClient == null || !billingClient.isReady();
    }

    /**
     * Returns the first entry whose product id equals productID exactly, or null. A null productID
     * never matches.
     */
    private ProductDetails getSkuDetails(String productID, List<ProductDetails> productDetailsList) {
        for (ProductDetails skuDetails : productDetailsList) {
            if (skuDetails.getProductId().equals(productID)) {
                return skuDetails;
            }
        }
        return null;
    }

    // region PurchasesUpdatedListener
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, final List<Purchase> purchases) {

        // Without a pending pay listener, purchases are only acknowledged. Otherwise,
        // USER_CANCELED, ITEM_ALREADY_OWNED and ERROR map to fixed error codes. Any other response
        // code, including OK, goes on to match the purchases against currentProductDetails.
        if (storePaymentPayListener == null) {
            Utils.printLog("GoogleIAPService: Purchase onPurchasesUpdated but no listener");
            // The no-op listener is non-null, so acknowledgePurchase really runs. A null list only
            // produces one onComplete(null).
            acknowledgePurchase(purchases, purchase -> {
            });

            return;
        }

        String errorMessage = "";
        String itemID = "";
        if (currentProductDetails != null) {
            itemID = currentProductDetails.getProductId();
        }
        // These three codes ignore the purchases list entirely and report a non-pending OWNER
        // failure with no purchase.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            errorMessage = ErrorCode.PAYMENT_CANCEL_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.purcharseCancelMessage));
            storePaymentPayListener.payFail(null, currentProductDetails, errorMessage, false, PurchaseFrom.OWNER);
            return;
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Item đã owner
            Utils.printLog("GoogleIAPService: Item already owner");
            errorMessage = ErrorCode.HAS_SUBSCRIPTION_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.itemHasSubcription));
            storePaymentPayListener.payFail(null, currentProductDetails, errorMessage, false, PurchaseFrom.OWNER);
            return;
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
            // Lỗi theo dstruct google
            Utils.printLog("GoogleIAPService: Billing error");
            errorMessage = ErrorCode.PURCHASE_FAILED_WITH_BILLING_ERROR_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.purchase_failed));
            storePaymentPayListener.payFail(null, currentProductDetails, errorMessage, false, PurchaseFrom.OWNER);
            return;
        }

        if (billingResult != null) {
            // From here on errorMessage holds the billing result text. It is used only in log
            // lines, until it is replaced for the null-list case.
            errorMessage = billingResult.toString();
        }

        if (purchases == null) {
            errorMessage = ErrorCode.ITEM_NOT_FOUND_PURCHASE_ITEM_FROM_STORE_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.productNotFoundMessage));
            storePaymentPayListener.payFail(null, currentProductDetails, errorMessage, false, PurchaseFrom.OWNER);
            return;
        }

        String purchaseString = TextUtils.join(", ", purchases);
        // Matches by product id. It returns null when currentProductDetails is null or no purchase
        // contains its id.
        Purchase currentPurchase = getPurchase(purchases, currentProductDetails);
        // Purchases for other products are acknowledged without calling the pay listener, and the
        // flow state stays as it is.
        if (currentPurchase == null) {
            acknowledgePurchase(purchases, purchase -> {
            });
            Utils.printLog("GoogleIAPService: Purchase onPurchasesUpdated but not OWNER, current itemID: " + itemID + " " + errorMessage + ", purchase: " + purchaseString);
            return;
        }

        Utils.printLog("GoogleIAPService: Purchase finished: " + errorMessage + ", purchase: " + purchaseString);

        // Uses the field client, so a disconnect since launch ends the flow with a network error
        // before any acknowledgement.
        if (isBillingClientValidate(billingClient)) {
            String errorNetwork = ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.networkErrorMessage));
            storePaymentPayListener.payFail(null, currentProductDetails, errorNetwork, false, PurchaseFrom.OWNER);
            return;
        }

        // With OWNER, handlePurchasesList picks the same matching purchase again. The null checks
        // in the wrappers matter because onComplete clears the listener field.
        handlePurchasesList(purchases, currentProductDetails, PurchaseFrom.OWNER, new PurchaseListUpdateListener() {
            @Override
            public void onNext(Purchase purchase, ProductDetails productDetails, PurchaseFrom from) {
                if (storePaymentPayListener != null) {
                    storePaymentPayListener.paySuccess(purchase, productDetails, from);
                }
            }

            @Override
            public void onFailed(Purchase purchase, ProductDetails productDetails, String errorCode, boolean cancel, PurchaseFrom from) {
                if (storePaymentPayListener != null) {
                    storePaymentPayListener.payFail(purchase, productDetails, errorCode, cancel, from);
                }
            }

            @Override
            public void onSkip(Purchase purchase, String message, PurchaseFrom from) {
                if (storePaymentPayListener != null) {
                    storePaymentPayListener.paySkip(purchase, from);
                }
            }

            @Override
            public void onComplete(PurchaseFrom from) {
                // Reset after the single OWNER result, so later updates with no new pay call take
                // the acknowledge-only branch.
                currentProductDetails = null;
                storePaymentPayListener = null;
            }
        });

    }
    // endregion

    private void handlePurchaseOnFailed(Purchase purchase, ProductDetails productDetails, String errorMessage, boolean isPending, PurchaseFrom from, PurchaseListUpdateListener listener) {
        // Logs the purchase products, or only the product id when there is no purchase. It then
        // forwards to the list listener, with the isPending flag passed as its fifth argument.
        StringBuilder log = new StringBuilder();
        log.append("GoogleIAPService: ");
        log.append("handle purchase onFailed,");

        if (purchase != null) {
            log.append(" purchase: ").append(purchase.getProducts());
            log.append(" is PURCHASED: ").append(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED);
        } else if (productDetails != null) {
            log.append(" itemID: ").append(productDetails.getProductId());
        }

        log.append(" from: ").append(from.name()).append(" with message: ").append(errorMessage);

        Utils.printLog(log.toString());

        listener.onFailed(purchase, productDetails, errorMessage, isPending, from);
    }

    /**
     * purchase is always non-null here, because handlePurchaseItem calls onNext only with an
     * existing purchase.
     */
    private void handlePurchaseOnNext(Purchase purchase, ProductDetails productDetails, PurchaseFrom from, PurchaseListUpdateListener listener) {
        StringBuilder log = new StringBuilder();
        log.append("GoogleIAPService: ");
        log.append("handle purchase onNext, ");
        log.append("purchase: ").append(purchase.getProducts());
        log.append(" is PURCHASED: ").append(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED);
        log.append(" from: ").append(from.name());

        Utils.printLog(log.toString());

        listener.onNext(purchase, productDetails, from);
    }

    /**
     * purchase is non-null here as well, because onSkip is reached only after the PURCHASED check.
     */
    private void handlePurchaseOnSkip(Purchase purchase, String message, PurchaseFrom from, PurchaseListUpdateListener listener) {
        StringBuilder log = new StringBuilder();
        log.append("GoogleIAPService: ");
        log.append("handle purchase onSkip, ");
        log.append("purchase: ").append(purchase.getProducts());
        log.append(" is PURCHASED: ").append(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED);
        log.append(" from: ").append(from.name());
        log.append(" with message: ").append(message);

        Utils.printLog(log.toString());

        listener.onSkip(purchase, message, from);
    }

    /**
     * Only logs and forwards. Deciding when completion is due is left to handlePurchasesList.
     */
    private void handlePurchaseOnComplete(PurchaseFrom from, PurchaseListUpdateListener listener) {
        StringBuilder log = new StringBuilder();
        log.append("GoogleIAPService: ");
        log.append("handle purchase onComplete, ");
        log.append("from: ").append(from.name());

        Utils.printLog(log.toString());

        listener.onComplete(from);
    }

    /**
     * Example: RESUME_APP with three purchases. Each is handled on its own, and onComplete fires
     * when the third callback arrives, in whatever order. An empty list gives one not-found
     * onFailed and then onComplete. purchases must be non-null, because its size is read for the
     * log.
     */
    private void handlePurchasesList(final List<Purchase> purchases, ProductDetails productDetails, final PurchaseFrom from, final PurchaseListUpdateListener listener) {
        Utils.printLog("GoogleIAPService: handlePurchasesList purchases.size: " + purchases.size() + " from: " + from.name());
        if (Utils.hasItems(purchases)) {

            switch (from) {
                case OWNER:
                case INVENTORY_STORE:
                    // Only the first purchase containing the product id is handled, and the others
                    // are ignored. When nothing matches, handlePurchaseItem fails with not-found,
                    // or with the not-in-purchase-list code when productDetails is null.
                    Purchase existPurchase = getPurchase(purchases, productDetails);
                    handlePurchaseItem(existPurchase, productDetails, from, new PurchaseUpdateListener() {
                        @Override
                        public void onNext(Purchase purchase, ProductDetails productDetails, PurchaseFrom from) {
                            handlePurchaseOnNext(purchase, productDetails, from, listener);
                            // For OWNER and INVENTORY_STORE, onComplete always follows the single
                            // per-purchase callback.
                            handlePurchaseOnComplete(from, listener);
                        }

                        @Override
                        public void onFailed(Purchase purchase, ProductDetails productDetails, String errorMessage, boolean isPending, PurchaseFrom from) {
                            handlePurchaseOnFailed(purchase, productDetails, errorMessage, isPending, from, listener);
                            handlePurchaseOnComplete(from, listener);
                        }

                        @Override
                        public void onSkip(Purchase purchase, String message, PurchaseFrom from) {
                            handlePurchaseOnSkip(purchase, message, from, listener);
                            handlePurchaseOnComplete(from, listener);
                        }
                    });
                    break;
                case RESUME_APP:
                    // Counts finished callbacks. Completion is declared when the count equals the
                    // number of purchases, because async acknowledgements and detail lookups can
                    // finish in any order.
                    List<Purchase> processList = new ArrayList<>();
                    for (Purchase purchase : purchases) {
                        handlePurchaseItem(purchase, productDetails, from, new PurchaseUpdateListener() {
                            @Override
                            public void onNext(Purchase purchase, ProductDetails productDetails, PurchaseFrom from) {
                                handlePurchaseOnNext(purchase, productDetails, from, listener);
                                checkComplete(purchase);
                            }

                            @Override
                            public void onFailed(Purchase purchase, ProductDetails productDetails, String errorMessage, boolean isPending, PurchaseFrom from) {
                                handlePurchaseOnFailed(purchase, productDetails, errorMessage, isPending, from, listener);
                                checkComplete(purchase);
                            }

                            @Override
                            public void onSkip(Purchase purchase, String message, PurchaseFrom from) {
                                handlePurchaseOnSkip(purchase, message, from, listener);
                                checkComplete(purchase);
                            }

                            private void checkComplete(Purchase purchase) {
                                processList.add(purchase);
                                if (processList.size() == purchases.size()) {
                                    handlePurchaseOnComplete(from, listener);
                                }
                            }
                        });
                    }
                    break;
            }

        } else {
            String errorMessage = ErrorCode.ITEM_NOT_FOUND_PURCHASE_ITEM_FROM_STORE_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.productNotFoundMessage));
            handlePurchaseOnFailed(null, productDetails, errorMessage, false, from, listener);
            handlePurchaseOnComplete(from, listener);
        }
    }

    /**
     * Decides one purchase. A null purchase fails, with a code that depends on productDetails. A
     * PURCHASED purchase with both ids is acknowledged, then goes to onNext. A missing account id
     * or order id gives onSkip. Any other state gives onFailed with the pending code and isPending
     * true.
     */
    private void handlePurchaseItem(final Purchase purchase, final ProductDetails productDetails, final PurchaseFrom from, PurchaseUpdateListener listener) {

        if (purchase == null) {
            if (productDetails != null) {
                String errorCode = ErrorCode.ITEM_NOT_FOUND_PURCHASE_ITEM_FROM_STORE_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.productNotFoundMessage));
                listener.onFailed(null, productDetails, errorCode, false, from);
            } else {
                String errorCode = ErrorCode.PURCHASE_FAILED_NOT_CONTAIN_PURCHASE_LIST_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.purchase_failed));
                listener.onFailed(null, null, errorCode, false, from);
            }
            return;
        }

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            // Despite its name, this holds the account id set by pay, and the skip message refers
            // to it as "itemID empty".
            String orderId = "";
            if (purchase.getAccountIdentifiers() != null) {
                orderId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            }
            if (Utils.isTextEmpty(orderId)) {
                listener.onSkip(purchase, "itemID empty", from);
                return;
            }

            if (Utils.isTextEmpty(purchase.getOrderId())) {
                listener.onSkip(purchase, "orderID empty", from);
                return;
            }

            if (productDetails != null) {
                Utils.printLog("GoogleIAPService: Billing Successfully: " + productDetails.getProductId());
                // acknowledgePurchase always completes, even when nothing is sent or setup fails,
                // so onNext follows either way.
                StorePayment.getInstance().acknowledgePurchase(purchase, result -> listener.onNext(purchase, productDetails, from));
            } else {
                // When no product details are known, which can happen for RESUME_APP, details are
                // fetched for the purchase's own products with itemID null. So only the list
                // callback or onFailed can fire, and onNext runs once for each returned detail,
                // after the acknowledge callback.
                setup(new GoogleServiceInitListener() {
                    @Override
                    public void onSuccess(BillingClient billingClient) {
                        checkItemInStore(billingClient, purchase.getProducts(), null, new QueryListener() {
                            @Override
                            public void onSuccessWithProductDetailsList(List<ProductDetails> productDetailsList) {
                                for (ProductDetails productDetails : productDetailsList) {
                                    StorePayment.getInstance().acknowledgePurchase(purchase, result -> listener.onNext(purchase, productDetails, from));
                                }
                            }

                            @Override
                            public void onSuccessWithProductDetails(ProductDetails productDetails) {

                            }

                            @Override
                            public void onFailed(String errorMessage) {
                                listener.onFailed(purchase, null, errorMessage, false, from);
                            }
                        });
                    }

                    @Override
                    public void onError(String message) {
                        listener.onFailed(purchase, null, message, false, from);
                    }
                });

            }
        } else {
            // The full purchase JSON is logged only for non-purchased items found when the app
            // resumes.
            if (from == PurchaseFrom.RESUME_APP) {
                StringBuilder content = new StringBuilder();
                content.append("GoogleIAPService: ");
                content.append("purchase ").append(purchase.getProducts()).append(" is PURCHASED: ").append(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED);
                content.append(" from: ").append(from.name());
                content.append(" detail: ").append(purchase.getOriginalJson());
                Utils.printLog(content.toString());
            }
            String errorCode = ErrorCode.PRODUCT_IS_PENDING_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.productIsPending));
            listener.onFailed(purchase, productDetails, errorCode, true, from);
        }
    }

    /**
     * Logs every purchase it inspects until the first one whose products contain the product id.
     * It returns null for an empty list, a null productDetails or no match.
     */
    private Purchase getPurchase(List<Purchase> purchaseList, ProductDetails productDetails) {
        if (Utils.hasItems(purchaseList) && productDetails != null) {
            Purchase existPurchase = null;
            for (Purchase purchase1 : purchaseList) {
                StringBuilder content = new StringBuilder();
                content.append("GoogleIAPService: ");
                content.append("purchase ").append(purchase1.getProducts()).append(" is PURCHASED: ").append(purchase1.getPurchaseState() == Purchase.PurchaseState.PURCHASED);
                content.append(" detail: ").append(purchase1.getOriginalJson());
                Utils.printLog(content.toString());

                if (purchase1.getProducts().contains(productDetails.getProductId())) {
                    existPurchase = purchase1;
                    break;
                }
            }

            return existPurchase;
        }

        return null;
    }

    // region callback

    public interface GoogleServiceInitListener {
        /**
         * Exactly one method runs for each setup call. It runs on the UI path through runOnUI,
         * except when setup returns early because the client is null.
         */
        void onSuccess(BillingClient billingClient);

        void onError(String message);
    }

    /**
     * checkItemSuccess receives only the details whose id equals the requested item id.
     */
    public interface StorePaymentCheckListener {
        void checkItemSuccess(ProductDetails detail);

        void checkItemFail(String errorMessage);
    }

    /**
     * For a pay flow, this is called by onPurchasesUpdated or on a setup error. PurchaseFrom tells
     * whether the result comes from the purchase flow (OWNER), an inventory check or an app-resume
     * scan.
     */
    public interface StorePaymentPayListener {

        void paySuccess(Purchase purchase, ProductDetails productDetails, PurchaseFrom from);

        void payFail(Purchase purchase, ProductDetails productDetails, String errorMessage, boolean isPending, PurchaseFrom from);

        void paySkip(Purchase purchase, PurchaseFrom from);
    }

    public interface QueryPurchasesListener {
        /**
         * On the library path the list is passed on as given. Every failure path in this class
         * passes a new empty list.
         */
        void onComplete(List<Purchase> purchases);
    }

    private interface QueryListener {
        /**
         * For one query, the list callback always fires before the single-item callback or the
         * not-found failure that follows it.
         */
        void onSuccessWithProductDetailsList(List<ProductDetails> productDetailsList);

        void onSuccessWithProductDetails(ProductDetails productDetails);

        void onFailed(String message);
    }

    public interface AcknowledgePurchaseListener {
        /**
         * Called once for each purchase that acknowledgePurchase handles, or once with null for an
         * empty or null list.
         */
        void onComplete(Purchase purchase);
    }

    public interface PurchaseUpdateListener {
        /**
         * A single purchase's outcome. The result of each handlePurchaseItem call reaches one of
         * these methods.
         */
        void onNext(Purchase purchase, ProductDetails productDetails, PurchaseFrom from);

        void onFailed(Purchase purchase, ProductDetails productDetails, String errorMessage, boolean isPending, PurchaseFrom from);

        void onSkip(Purchase purchase, String message, PurchaseFrom from);
    }

    public interface PurchaseListUpdateListener extends PurchaseUpdateListener {
        /**
         * RESUME_APP: gọi một lần sau khi đã xử lý hết các item
         * OWNER / INVENTORY_STORE: gọi sau onNext or onSkip or onFailed
         *
         * @param from PurchaseFrom
         */
        void onComplete(PurchaseFrom from);
    }

    // endregion
}
