/*
 * Handles the server side of Play purchases: creating an order before buying, verifying a purchase
 * receipt, and registering reward purchases. createOrder signs a parameter map built from
 * PaymentInfo and the store price, then posts it. verifyReceipt records the receipt in
 * StackReceiptInfo under gtVerifyReceipt and posts it; on failure it either gives up or hands the
 * receipt to RetryReceipt to be scheduled again. verifyReward signs a separate parameter set with
 * the reward key and consumes the purchase for the server codes that settle it. All results come
 * back through the caller's callback objects, called from the network listener.
 */
package vng.com.gtsdk.gtpaymentkit.process;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.gtiapkit.R;
import vng.com.gtsdk.gtpaymentkit.adapter.PaymentAdapter;
import vng.com.gtsdk.gtpaymentkit.helper.PaymentUtils;
import vng.com.gtsdk.gtpaymentkit.listener.CreateOrderCallback;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyCallback;
import vng.com.gtsdk.gtpaymentkit.model.OrderEntity;
import vng.com.gtsdk.gtpaymentkit.model.ReceiptInfo;

public class BasePassPayment {

    private static BasePassPayment instance;
    /**
     * The server returnCode that means a verified receipt.
     */
    private int SUCCESS = 1;
    private void BasePaymentAdapter() {
    }

    public static BasePassPayment getInstance() {
        if (instance == null) {
            // The singleton is always the PassPayment subclass, so that subclass can override any
            // non-final method here.
            instance = new PassPayment();
        }
        return instance;
    }

    public final void createOrder(final PaymentInfo paymentInfo, ProductDetails productDetails, final CreateOrderCallback createOrderCallback) {
        Utils.printLog("GoogleIAPService: Start createOrder " + paymentInfo.toJsonString() + " " + productDetails.toString());

        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();

        // A product with no one-time offer, such as a subscription, cannot be priced here. The
        // call then fails at once with the localized network error text and sends no request.
        if (oneTimePurchaseOfferDetails != null) {
            String amountStore = PaymentUtils.convertMicroAmountToAmount(oneTimePurchaseOfferDetails.getPriceAmountMicros());

            HashMap<String, String> params = new HashMap<>();
            params.put("clientKey", GTSDK.shared.gameInfo.clientKey);
            params.put("userID", paymentInfo.getUserID());
            params.put("serverID", paymentInfo.getServerID());
            params.put("roleID", paymentInfo.getRoleID());
            params.put("productID", paymentInfo.getItemID());
            params.put("appTransID", paymentInfo.getAppTransID());
            params.put("addInfo", paymentInfo.getAddInfo());
            params.put("paymentGatewayID", "5");
            params.put("paymentPartnerID", "google");
            params.put("pmcID", "playstore");
            params.put("providerID", "playstore");
            params.put("amount", amountStore);
            params.put("country", GTSDK.shared.gameInfo.country.country_code);
            params.put("currency", oneTimePurchaseOfferDetails.getPriceCurrencyCode());
            params.put("version", "1.0.0");
            params.put("clientVersion", GTSDK.getVersion());
            params.put("ts", System.currentTimeMillis() + "");
            params.put("lang", Utils.getCsLanguage());
            // sig is computed over every entry put above and added last, so it is never part of
            // its own input. Any entry added after this line would go unsigned.
            params.put("sig", PaymentUtils.buildSig(params));

            Request.post(PaymentUtils.getCreateOrderUrl(), params, new RequestListener() {
                @Override
                public void success(JSONObject object) {
                    Utils.printLog("GoogleIAPService: End createOrder response :" + object);
                    if(object != null){
                        int returnCode = object.optInt("returnCode");
                        String returnMessage = object.optString("returnMessage");
                        // Only returnCode 1 counts as created. The order number comes from
                        // data.orderNumber, and optLong gives 0 when that field is missing. A null
                        // response body is reported with a fixed failure message.
                        if (returnCode == 1) {
                            OrderEntity data = new OrderEntity();
                            JSONObject dataJSON = object.optJSONObject("data");
                            data.orderNumber = dataJSON.optLong("orderNumber");
                            createOrderCallback.createSuccess(data);
                        } else {
                            createOrderCallback.createFail(returnMessage);
                        }
                    }else{
                        createOrderCallback.createFail("create order failed");
                    }
                }

                @Override
                public void fail(Error error) {
                    Utils.printLog("GoogleIAPService: End createOrder error :" + error.getMessage());
                    createOrderCallback.createFail(error.getMessage());
                }
            });
        } else {
            String message = Utils.getString(R.string.networkErrorMessage);
            message = ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(message);
            createOrderCallback.createFail(message);
        }
    }

    /**
     * The receipt is added to the gtVerifyReceipt stack first. When add returns false, because a
     * receipt of the same product is already stacked, no request is made and verifyCallback fails
     * with the item-is-verifying message, without consuming.
     */
    public final void verifyReceipt(ReceiptInfo receiptInfo, final VerifyCallback verifyCallback) {
        final boolean isAdded = StackReceiptInfo.getInstance().add("gtVerifyReceipt", receiptInfo);
        Utils.printLog("GoogleIAPService: Add Receipt item: " + receiptInfo.getSkuID() + " to cache: " + isAdded + " details: " + receiptInfo.toJson());
        if (!isAdded) {
            verifyCallback.verifyFail(ErrorCode.ITEM_IS_VERIFYING_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.mess_process_verify_dont_success)), false);
            return;
        }
        Utils.printLog("GoogleIAPService: Start verifyReceipt with item: " + receiptInfo.getSkuID() + " details: " + receiptInfo.toJson());
        startVerifyReceipt(receiptInfo, verifyCallback);
    }

    /**
     * Posts the receipt's parameters as they are and sorts the reply into outcomes. returnCode 1
     * succeeds. A positive code other than 1 fails for good. A code of 0 or below, a missing
     * field, a null body or a transport error fails with a retry.
     */
    public void startVerifyReceipt(final ReceiptInfo receiptInfo, final VerifyCallback verifyCallback) {
        Request.post(PaymentAdapter.getWalletRoot(), receiptInfo.getReceiptParams(), new RequestListener() {
            @Override
            public void success(JSONObject object) {
                if (object != null) {
                    try {
                        int returnCode = object.getInt("returnCode");
                        String returnMessage = object.getString("returnMessage");
                        if (returnCode == SUCCESS) {
                            verifySuccess(receiptInfo, verifyCallback);
                        } else {
                            // For example, returnCode -3 is retried and returnCode 2 is not.
                            verifyFail(receiptInfo, returnMessage, returnCode <= 0, verifyCallback);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        verifyFail(receiptInfo, e.getMessage(), true, verifyCallback);
                    }
                } else {
                    verifyFail(receiptInfo, "", true, verifyCallback);
                }
            }

            @Override
            public void fail(Error error) {
                verifyFail(receiptInfo, error.getMessage(), true, verifyCallback);
            }
        });
    }

    /**
     * The receipt leaves gtVerifyReceipt before the callback runs.
     */
    protected void verifySuccess(ReceiptInfo receiptInfo, VerifyCallback verifyCallback) {
        StackReceiptInfo.getInstance().remove("gtVerifyReceipt", receiptInfo);
        Utils.printLog("GoogleIAPService: End verifyReceipt Success item: " + receiptInfo.getSkuID());
        verifyCallback.verifySuccess();
    }

    /**
     * The receipt leaves gtVerifyReceipt before RetryReceipt.updateReceipt runs, and updateReceipt
     * only queues a receipt that StackReceiptInfo.contains does not report. The callback's second
     * argument is the inverse of isRetry, so it is true when no retry follows.
     */
    protected void verifyFail(ReceiptInfo receiptInfo, String message, boolean isRetry, VerifyCallback verifyCallback) {
        Utils.printLog("GoogleIAPService: End verifyReceipt Error item: " + receiptInfo.getSkuID() + " is Retry: " + isRetry + " error message: " + message);
        StackReceiptInfo.getInstance().remove("gtVerifyReceipt", receiptInfo);
        verifyCallback.verifyFail(message, !isRetry);
        if (isRetry) {
            RetryReceipt.getInstance().updateReceipt(receiptInfo);
        }
    }

    /**
     * Only the purchase's first product ID is sent, as packageID.
     */
    public void verifyReward(final RewardInfo rewardInfo, final Purchase purchase, final VerifyRewardListener verifyRewardListener) {
        List<String> productIds = purchase.getProducts();
        if (Utils.hasItems(productIds)) {
            Map<String, Object> params = new HashMap<>();
            params.put("packageID", productIds.get(0));
            params.put("userID", rewardInfo.getUserID());
            params.put("serverID", rewardInfo.getServerID());
            params.put("roleID", rewardInfo.getRoleID());
            params.put("appID", GTSDK.shared.gameInfo.gameID.toLowerCase());
            params.put("transID", rewardInfo.getAppTransID());
            params.put("ts", String.valueOf(System.currentTimeMillis()));

            // The signature covers the seven entries above. sig and embedData are added afterwards
            // and are not part of it. If building embedData throws, the request still goes out
            // without it.
            String sig = PaymentUtils.buildRewardSig(params);
            params.put("sig", sig);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("receipt", purchase.getOriginalJson());
                jsonObject.put("receiptsign", purchase.getSignature());
                params.put("embedData", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Request.postURLEncode(PaymentAdapter.URL_REWARD_REGISTRATION, params, new RequestListener() {
                public void success(JSONObject object) {
                    try {
                        int responseCode = object.getInt("returnCode");
                        // The message passed to the listener is always the English entry of
                        // returnMessageInLang. A missing field falls into the JSONException
                        // branch.
                        String messageCallback = object.getJSONObject("returnMessageInLang").getString("en");

                        switch (responseCode){
                            // Codes -21 and 1 both consume the purchase so it can be bought again,
                            // but only 1 is reported as success; -21 is a final failure. Other
                            // codes leave the purchase unconsumed and also fail without retry. The
                            // consume results are not inspected.
                            case -21:
                                StorePayment.getInstance().consumeItem(purchase, new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String s) {

                                    }
                                });
                                verifyRewardListener.onFinishFailNonRetry(messageCallback);
                                break;
                            case 1:
                                StorePayment.getInstance().consumeItem(purchase, new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String s) {

                                    }
                                });
                                verifyRewardListener.onFinishSuccess(messageCallback);
                                break;
                            default:
                                verifyRewardListener.onFinishFailNonRetry(messageCallback);
                                break;
                        }
                    } catch (JSONException e) {
                        // An unreadable reply is a final failure, while a transport failure below
                        // asks for a retry.
                        e.printStackTrace();
                        String message = Utils.getString(R.string.networkErrorMessage);
                        message = ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(message);
                        verifyRewardListener.onFinishFailNonRetry(message);
                    }
                }

                public void fail(Error error) {
                    String message = Utils.getString(R.string.networkErrorMessage);
                    message = ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(message);
                    verifyRewardListener.onFinishFailToRetry(message);
                }
            });
        } else {
            // A purchase with no product IDs is reported as retryable with the network error text,
            // and no request is made.
            String message = Utils.getString(R.string.networkErrorMessage);
            message = ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(message);
            verifyRewardListener.onFinishFailToRetry(message);
        }
    }

    public interface VerifyRewardListener {
        void onFinishSuccess(String message);
        void onFinishFailNonRetry(String message);
        void onFinishFailToRetry(String message);
    }
}
