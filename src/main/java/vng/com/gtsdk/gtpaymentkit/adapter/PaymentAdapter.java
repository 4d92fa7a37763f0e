/*
 * Runs Play Billing purchases and has the payment server verify each receipt before the purchase
 * is consumed. start refuses an item whose earlier receipt is still awaiting verification,
 * confirms the product exists in the store, and reuses any owned unconsumed purchase. If there is
 * none, it creates a server order and launches the store purchase. Store results come back through
 * paySuccess, payFail or paySkip; paySuccess signs and sends the receipt, consumes on success or
 * when the server asks, and ends in handleOnSuccess or handleOnFail. RetryReceipt re-sends stored
 * receipts through onFinish, and pre-registration rewards are looked up and verified through
 * queryRewardItem.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.HashMap;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Tracker;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.gtiapkit.R;
import vng.com.gtsdk.gtpaymentkit.helper.PaymentUtils;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.CreateOrderCallback;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.QueryRewardItemListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyCallback;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;
import vng.com.gtsdk.gtpaymentkit.model.OrderEntity;
import vng.com.gtsdk.gtpaymentkit.model.PurchaseFrom;
import vng.com.gtsdk.gtpaymentkit.model.ReceiptInfo;
import vng.com.gtsdk.gtpaymentkit.process.BasePassPayment;
import vng.com.gtsdk.gtpaymentkit.process.PassPayment;
import vng.com.gtsdk.gtpaymentkit.process.RetryReceipt;
import vng.com.gtsdk.gtpaymentkit.process.StorePayment;

public class PaymentAdapter extends BasePaymentAdapter implements StorePayment.StorePaymentPayListener,
        RetryReceipt.RetryReceiptCallback {
    /**
     * Built once when the class is loaded, so GTSDK.shared.gameInfo must already hold a game ID by
     * then.
     */
    public static final String URL_REWARD_REGISTRATION = "https://api-event.gameservice.example/v1.0/" + GTSDK.shared.gameInfo.gameID.toLowerCase() + "/pre-registration-reward/deliveryPackage/";
    private static final String TAG = "GTPaymentAdapter";

    /**
     * An empty clientKey is reported through Utils.throwException and none of the setup runs.
     * Otherwise the retry callback is set before RetryReceipt starts, so retried receipts reach
     * onFinish, and purchases left unconsumed are scanned once.
     */
    public PaymentAdapter() {
        if (GTSDK.shared.gameInfo.clientKey.isEmpty()) {
            Utils.throwException(new Exception("Havent config clientKey payment"));
        } else {
            setWalletUrl(PaymentUtils.getVerifyUrl());
            RetryReceipt.getInstance().setCallback(this);
            RetryReceipt.getInstance().start();
            checkItemNonConsume();
        }
    }

    @Override
    public void checkItemNonConsume() {
        // The flag is set before the asynchronous scan begins, so the constructor call and any
        // later call trigger at most one scan per instance.
        if(isCheckNonConsume()){
            return;
        }
        setCheckNonConsume(true);
        // Results here are tagged RESUME_APP. handleOnSuccess and handleOnFail only reach the
        // listener or show dialogs for OWNER and INVENTORY_STORE, so this scan verifies and
        // consumes silently and never needs the listener that start sets.
        StorePayment.getInstance().checkItemNonConsume(null, PurchaseFrom.RESUME_APP, new StorePayment.StorePaymentPayListener() {

            @Override
            public void paySuccess(Purchase purchase, ProductDetails productDetail, PurchaseFrom from) {
                PaymentAdapter.this.paySuccess(purchase, productDetail, from);
            }

            @Override
            public void payFail(Purchase purchase, ProductDetails productDetail, String message, boolean isPending, PurchaseFrom from) {
                PaymentAdapter.this.payFail(purchase, productDetail, message, isPending, from);
            }

            @Override
            public void paySkip(Purchase purchase, PurchaseFrom from) {
                // A skipped purchase is routed as a failure with an empty message.
                PaymentAdapter.this.payFail(purchase, null, "", false, from);
            }
        });
    }

    /**
     * Last order created by start. paySuccess uses its number only when the purchase has no
     * account identifiers, and each new order overwrites it.
     */
    private OrderEntity mOrderEntity;

    @Override
    public void start(PaymentInfo paymentInfo, PaymentListener listener) {

        Utils.printLog("GoogleIAPService: Starting payment.");
        Utils.printLog("GoogleIAPService: Item Info: " + paymentInfo.toJsonString());
        super.start(paymentInfo, listener);

        //Check if item hash is not verified
        if (!RetryReceipt.getInstance().isItemHashNotVerified(paymentInfo.getItemID())) {
            // Runs only when RetryReceipt holds no unverified receipt for this item. Otherwise the
            // else branch fails with the item-is-verifying code, and a new purchase of that item
            // is refused until the stored receipt is resolved.
            StorePayment.getInstance().checkItemInStore(this.paymentInfo, new StorePayment.StorePaymentCheckListener() {
                @Override
                public void checkItemSuccess(ProductDetails productDetail) {

                    // Once the product is confirmed, the store is searched for an owned,
                    // unconsumed purchase of it, tagged OWNER. A purchase found there goes
                    // straight to verification through paySuccess and no new order is made.
                    StorePayment.getInstance().checkItemNonConsume(productDetail, PurchaseFrom.OWNER, new StorePayment.StorePaymentPayListener() {
                        @Override
                        public void paySuccess(Purchase purchase, ProductDetails productDetail, PurchaseFrom from) {
                            PaymentAdapter.this.paySuccess(purchase, productDetail, from);
                        }

                        @Override
                        public void payFail(Purchase purchase, ProductDetails productDetail, String errorMessage, boolean isPending, PurchaseFrom from) {
                            // The message is passed on to handleOnFail. A pending purchase fails
                            // at once. Any other result leads to a new order, and its text is not
                            // used.
                            if (isPending) {
                                PaymentAdapter.this.payFail(purchase, productDetail, errorMessage, true, from);
                            } else {
                                // Without one-time offer details there is no price to report or to
                                // order with, so the payment fails with the network error code.
                                ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetail.getOneTimePurchaseOfferDetails();
                                if (offerDetails != null) {
                                    // Play Billing gives prices in micros, millionths of a unit,
                                    // for example 25000000 for 25. The converted string is parsed
                                    // as a double for the checkout event.
                                    String _amountStore = PaymentUtils.convertMicroAmountToAmount(offerDetails.getPriceAmountMicros());
                                    GTAnalytics.getInstance().facebookEventInitiatedCheckout(productDetail.getProductId(), Double.parseDouble(_amountStore), offerDetails.getPriceCurrencyCode());

                                    // The server order must exist before the store purchase is
                                    // launched. pay gets the order entity and sends its results
                                    // back to this adapter's paySuccess, payFail or paySkip.
                                    PassPayment.getInstance().createOrder(paymentInfo, productDetail, new CreateOrderCallback() {
                                        @Override
                                        public void createSuccess(OrderEntity orderEntity) {
                                            // Saved before pay is launched, so paySuccess can fall
                                            // back to this order number.
                                            mOrderEntity = orderEntity;
                                            StorePayment.getInstance().pay(productDetail, mOrderEntity, PaymentAdapter.this);
                                        }

                                        @Override
                                        public void createFail(String message) {
                                            Log.d("GoogleIAPService: ", "Create order message:" + message);
                                            PaymentAdapter.this.handleOnFail(paymentInfo.getItemID(), message, from);
                                        }
                                    });
                                } else {
                                    String message = ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.networkErrorMessage));
                                    PaymentAdapter.this.handleOnFail(paymentInfo.getItemID(), message, from);
                                }

                            }
                        }

                        @Override
                        public void paySkip(Purchase purchase, PurchaseFrom from) {
                            PaymentAdapter.this.payFail(purchase, productDetail, "", false, from);
                        }
                    });
                }

                @Override
                public void checkItemFail(String message) {
                    PaymentAdapter.this.handleOnFail(paymentInfo.getItemID(), message, PurchaseFrom.OWNER);
                }
            });
        } else {
            String message = ErrorCode.ITEM_IS_VERIFYING_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.mess_process_verify_dont_success));
            handleOnFail(paymentInfo.getItemID(), message, PurchaseFrom.OWNER);
        }
    }

    /**
     * Wraps the store's reward lookup so the caller's listener always runs on the main thread, and
     * a null listener is ignored. A null purchase in onQuerySuccess means no reward item was
     * found.
     */
    public void queryRewardItem(QueryRewardItemListener queryRewardItemListener) {
        StorePayment.getInstance().queryRewardItem(new QueryRewardItemListener() {
            @Override
            public void onQuerySuccess(Purchase purchase) {
                PaymentAdapter.this.queryRewardSuccess(purchase, queryRewardItemListener);
            }

            @Override
            public void onQueryFail(Error error) {
                PaymentAdapter.this.queryRewardFail(error, queryRewardItemListener);
            }
        });
    }

    private void queryRewardSuccess(Purchase purchase, QueryRewardItemListener queryRewardItemListener) {
        if (queryRewardItemListener == null) {
            return;
        }
        // Posting to the main looper lets listeners update the UI whatever thread the store
        // answered on.
        new Handler(Looper.getMainLooper()).post(() -> queryRewardItemListener.onQuerySuccess(purchase));
    }

    private void queryRewardFail(Error error, QueryRewardItemListener queryRewardItemListener) {
        if (queryRewardItemListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> queryRewardItemListener.onQueryFail(error));
    }

    @Override
    public void checkItemReward(CheckHasRewardListener checkHasRewardListener) {
        queryRewardItem(new QueryRewardItemListener() {
            @Override
            public void onQuerySuccess(Purchase purchase) {
                PaymentAdapter.this.checkItemRewardSuccess(checkHasRewardListener, purchase != null);
            }

            @Override
            public void onQueryFail(Error error) {
                PaymentAdapter.this.checkItemRewardFail(error, checkHasRewardListener);
            }
        });
    }

    private void checkItemRewardFail(Error error, CheckHasRewardListener checkHasRewardListener) {
        if (checkHasRewardListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> checkHasRewardListener.onError(error.getMessage()));
    }

    private void checkItemRewardSuccess(CheckHasRewardListener checkHasRewardListener, boolean b) {
        if (checkHasRewardListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> checkHasRewardListener.onSuccess(b));
    }

    @Override
    public void verifyRewared(RewardInfo rewardInfo, VerifyRewardListener verifyRewardListener) {
        queryRewardItem(new QueryRewardItemListener() {
            @Override
            public void onQuerySuccess(Purchase purchase) {
                if (purchase == null) {
                    String message = ErrorCode.NOT_REGISTER_ITEM_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.rewardPackageNotFound));
                    verifyRewardListener.onFinishFailNonRetry(message);
                } else {
                    PaymentAdapter.this.handleRewardedRegistrationSuccess(rewardInfo, purchase, verifyRewardListener);
                }
            }

            @Override
            public void onQueryFail(Error error) {
                verifyRewardListener.onFinishFailToRetry(error.getMessage());
            }
        });
    }

    private void handleRewardedRegistrationSuccess(RewardInfo rewardInfo, Purchase purchase, VerifyRewardListener verifyRewardListener) {
        // The server's verification result is passed through unchanged for all three outcomes.
        PassPayment.getInstance().verifyReward(rewardInfo, purchase, new BasePassPayment.VerifyRewardListener() {
            @Override
            public void onFinishSuccess(String message) {
                verifyRewardListener.onFinishSuccess(message);
            }

            @Override
            public void onFinishFailToRetry(String message) {
                verifyRewardListener.onFinishFailToRetry(message);

            }

            @Override
            public void onFinishFailNonRetry(String message) {
                verifyRewardListener.onFinishFailNonRetry(message);
            }
        });
    }


    @Override
    public void paySuccess(Purchase purchase, ProductDetails productDetail, PurchaseFrom from) {

        ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetail.getOneTimePurchaseOfferDetails();
        if (offerDetails != null) {
            HashMap<String, String> paramsVerify = new HashMap<>();

            // Captured as the request timestamp and sent as the ts field, so it is covered by the
            // signature.
            String ts = "" + System.currentTimeMillis();

            String _amountStore = PaymentUtils.convertMicroAmountToAmount(offerDetails.getPriceAmountMicros());


            paramsVerify.put("clientKey", GTSDK.shared.gameInfo.clientKey);
            String orderNumber = null;
            if (purchase.getAccountIdentifiers() != null) {
                orderNumber = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            } else {
                if (mOrderEntity != null)
                    orderNumber = String.valueOf(mOrderEntity.orderNumber);
            }
            paramsVerify.put("orderNumber", orderNumber);
            paramsVerify.put("receiptSign", purchase.getSignature());
            paramsVerify.put("receipt", purchase.getOriginalJson());
            paramsVerify.put("version", "1.0.1");
            paramsVerify.put("clientVersion", GTSDK.getVersion());
            paramsVerify.put("paymentGatewayID", "5");

            String itemID = productDetail.getProductId();
            paramsVerify.put("productID", itemID);
            paramsVerify.put("lang", Utils.getCsLanguage());


            paramsVerify.put("ts", ts);
            // sig is computed from the map as it stands at this call, so every field must be put
            // before it to be included.
            paramsVerify.put("sig", PaymentUtils.buildSig(paramsVerify));


            Tracker.SendAFLogTracking(Utils.getActivity(), offerDetails.getFormattedPrice(), _amountStore, "33", itemID, offerDetails.getPriceCurrencyCode());
            GTAnalytics.getInstance().facebookEventPurchased(itemID, Double.parseDouble(_amountStore), offerDetails.getPriceCurrencyCode());

            // Only purchases found in the store inventory show the verifying hub here.
            switch (from) {
                case INVENTORY_STORE:
                    GTSDK.shared.showHub(Utils.getString(R.string.mess_process_verify_dont_success));
                    break;
            }
            // Consumption happens only after the server verifies, or when it says to consume on
            // failure. Success is reported from the consume callback whatever its billing result.
            verifyReceipt(new ReceiptInfo(paramsVerify), new VerifyCallback() {
                @Override
                public void verifySuccess() { //consume item voi google

                    StorePayment.getInstance().consumeItem(purchase, (billingResult, outToken) -> {
                        handleOnSuccess(from);
                    });
                }

                @Override
                public void verifyFail(String message, boolean isConsumeItem) {

                    // When the server does not ask for consumption, no consume call is made and
                    // the purchase stays owned in the store.
                    if (isConsumeItem) {//consume item voi google
                        StorePayment.getInstance().consumeItem(purchase, (billingResult, outToken) -> {
                            String _itemID = "";
                            if (purchase != null) {
                                // The product list is turned into text, for example "[coin_pack]"
                                // for one product.
                                _itemID = purchase.getProducts().toString();
                            } else if (productDetail != null) {
                                _itemID = productDetail.getProductId();
                            }
                            handleOnFail(_itemID, message, from);
                        });
                        return;
                    }

                    String _itemID = "";
                    if (purchase != null) {
                        _itemID = purchase.getProducts().toString();
                    } else if (productDetail != null) {
                        _itemID = productDetail.getProductId();
                    }
                    handleOnFail(_itemID, message, from);

                }
            });

        } else {
            String message = ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.networkErrorMessage));
            String _itemID = "";
            if (purchase != null) {
                _itemID = purchase.getProducts().toString();
            } else if (productDetail != null) {
                _itemID = productDetail.getProductId();
            }
            handleOnFail(_itemID, message, from);
        }


    }

    @Override
    public void onFinish(ReceiptInfo receiptInfo) {
        Utils.printLog("GoogleIAPService: Start Retry VerifyReceipt with item: " + receiptInfo.getSkuID() + " counter: " + receiptInfo.getCountVerified());
        verifyReceipt(receiptInfo, new VerifyCallback() {
            @Override
            public void verifySuccess() { //consume item voi google
                Utils.printLog("GoogleIAPService: End Retry VerifyReceipt Success with item: " + receiptInfo.getSkuID() + " counter: " + receiptInfo.getCountVerified());
                String skuID = receiptInfo.getSkuID();
                StorePayment.getInstance().consumeItem(skuID, (billingResult, outToken) -> {
                });
            }

            @Override
            public void verifyFail(String message, boolean isConsumeItem) {

                if (isConsumeItem) {//consume item voi google
                    String skuID = receiptInfo.getSkuID();
                    StorePayment.getInstance().consumeItem(skuID, (billingResult, outToken) -> {
                    });
                }
                Utils.printLog("GoogleIAPService: End Retry VerifyReceipt Error with item: " + receiptInfo.getSkuID() + " counter: " + receiptInfo.getCountVerified() + " isConsume: " + isConsumeItem);
            }
        });
    }

    public void verifyReceipt(ReceiptInfo receiptVerify, VerifyCallback callback) {
        PassPayment.getInstance().verifyReceipt(receiptVerify, callback);
    }

    @Override
    public void payFail(Purchase purchase, ProductDetails productDetail, String errorMessage, boolean isPending, PurchaseFrom from) {
        String _itemID = "";
        if (purchase != null) {
            _itemID = purchase.getProducts().toString();
        } else if (productDetail != null) {
            _itemID = productDetail.getProductId();
        }
        handleOnFail(_itemID, errorMessage, from);
    }

    @Override
    public void paySkip(Purchase purchase, PurchaseFrom from) {
        // Treated as a failure with an empty message; for OWNER or INVENTORY_STORE that calls
        // onFail without a dialog.
        payFail(purchase, null, "", false, from);
    }


    private void handleOnSuccess(PurchaseFrom from) {
        // Other sources such as RESUME_APP end silently. For these two, the listener's onSuccess
        // and the SDK close run only when the user taps OK.
        if (from == PurchaseFrom.OWNER || from == PurchaseFrom.INVENTORY_STORE) {
            Utils.showAlert(Utils.getString(R.string.notice), Utils.getString(R.string.purchaseSuccessfullyMessage), Utils.getString(R.string.ok), new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    PaymentAdapter.this.onSuccess();
                }
            });
        }
    }

    /**
     * Logs, for example " itemID: [coin_pack] with message: … from: OWNER", leaving out an empty
     * item ID. Only OWNER and INVENTORY_STORE clear isProcessing and reach the listener, so a
     * background scan's failure leaves a running payment alone: an empty message calls onFail at
     * once, and any other message is shown in an alert, with onFail running on OK.
     */
    private void handleOnFail(String itemId, String message, PurchaseFrom from) {
        StringBuilder msg = new StringBuilder("GoogleIAPService: " + "handleOnFail,");
        if (!Utils.isTextEmpty(itemId)) {
            msg.append(" itemID: ").append(itemId);
        }
        msg.append(" with message: ").append(message);
        msg.append(" from: ").append(from.name());
        Utils.printLog(msg.toString());
        if (from == PurchaseFrom.OWNER || from == PurchaseFrom.INVENTORY_STORE) {
            this.isProcessing = false;
            if (Utils.isTextEmpty(message)) {
                PaymentAdapter.this.onFail(message);
            } else {
                Utils.showAlert(Utils.getString(R.string.notice), message, Utils.getString(R.string.ok), new GTDialog.GTDialogAction() {
                    @Override
                    public void handle() {
                        PaymentAdapter.this.onFail(message);
                    }
                });
            }
        }
    }
}
