/*
 * Stand-in for Play Billing's BillingClient (billing service), with the calls the project makes.
 * The connection comes up and the stand-in store has details for every product asked for (see
 * ProductDetails), but it answers unpaid: a purchase flow ends with USER_CANCELED and no purchase.
 * Only test code may switch it to paid (setPaidForTests); then a purchase flow completes with a
 * new purchase (order id, purchase token, the flow's obfuscated account id, signed JSON), or
 * ITEM_ALREADY_OWNED while an earlier purchase of the product is not consumed. Owned purchases are
 * kept in the app's SharedPreferences; acknowledge, consume and query act on them. Every answer
 * comes on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BillingClient {
    public interface ProductType {
        String INAPP = "inapp";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }

    private static final int SERVICE_DISCONNECTED = -1;
    private static final int ITEM_NOT_OWNED = 8;
    private static final String PREFS = "com.android.billingclient.standin";
    private static final String OWNED = "owned";
    private static volatile boolean paid;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.purchasesUpdatedListener = listener;
    }

    /**
     * FOR TESTS ONLY: paid = true makes purchase flows complete (as if the user paid) until it is
     * set back to false. The stand-in starts unpaid; no project code may call this.
     */
    public static void setPaidForTests(boolean paidForTests) {
        paid = paidForTests;
    }

    /**
     * FOR TESTS ONLY: grants productId as Play grants a pre-registration reward, an owned purchase
     * with no order id, account id or developer payload.
     */
    public static void grantPreRegistrationRewardForTests(Context context, String productId) {
        synchronized (BillingClient.class) {
            BillingClient store = new BillingClient(context, null);
            List<Purchase> owned = store.owned();
            try {
                JSONObject json = new JSONObject(store.buy(productId, null).getOriginalJson());
                json.remove("orderId");
                owned.add(signed(json));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            store.save(owned);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Always answers OK and never calls onBillingServiceDisconnected, unlike Play Billing,
        // whose connection to the Play service can fail or be lost.
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> details = new ArrayList<>();
        final BillingResult result;
        if (!ready) {
            result = disconnected();
        } else {
            for (QueryProductDetailsParams.Product product : params.products) {
                details.add(new ProductDetails(product.productId, product.productType));
            }
            result = new BillingResult(BillingResponseCode.OK, "");
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result, details);
            }
        });
    }

    /**
     * The activity is ignored and no purchase screen is shown, unlike Play Billing; the outcome
     * reaches the app only through the listener posted below.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        if (params.productDetailsParamsList.isEmpty() || params.productDetailsParamsList.get(0).productDetails == null) {
            return new BillingResult(BillingResponseCode.ERROR, "No product to buy");
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        final BillingResult result;
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            if (!paid) {
                result = new BillingResult(BillingResponseCode.USER_CANCELED, "The stand-in store answers unpaid");
            } else if (ownedPurchase(productId) != null) {
                result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
            } else {
                purchases.add(buy(productId, params.obfuscatedAccountId));
                result = new BillingResult(BillingResponseCode.OK, "");
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, purchases.isEmpty() ? null : purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result;
        // No ready check here, unlike Play Billing, which answers SERVICE_DISCONNECTED before a
        // connection is set up, so acknowledging works even before startConnection.
        synchronized (BillingClient.class) {
            result = update(params.purchaseToken, false);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult result;
        // Likewise works without a connection, unlike Play Billing.
        synchronized (BillingClient.class) {
            result = update(params.purchaseToken, true);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<>();
        final BillingResult result;
        if (!ready) {
            result = disconnected();
        } else {
            synchronized (BillingClient.class) {
                if (ProductType.INAPP.equals(params.productType)) {
                    purchases.addAll(owned());
                }
            }
            result = new BillingResult(BillingResponseCode.OK, "");
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, purchases);
            }
        });
    }

    private BillingResult disconnected() {
        return new BillingResult(SERVICE_DISCONNECTED, "Call startConnection first");
    }

    /** Makes and keeps a new purchase of productId for the account. */
    private Purchase buy(String productId, String obfuscatedAccountId) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000),
                            random.nextInt(10000), random.nextInt(100000)))
                    .put("packageName", context.getPackageName())
                    .put("productIds", new JSONArray().put(productId))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", token())
                    .put("quantity", 1)
                    .put("acknowledged", false)
                    .put("developerPayload", "");
            if (obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
            Purchase purchase = signed(json);
            List<Purchase> owned = owned();
            owned.add(purchase);
            save(owned);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Acknowledges (or, with consume, removes) the owned purchase with this token. */
    private BillingResult update(String purchaseToken, boolean consume) {
        List<Purchase> owned = owned();
        for (int i = 0; i < owned.size(); i++) {
            Purchase purchase = owned.get(i);
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                if (consume) {
                    owned.remove(i);
                } else {
                    try {
                        owned.set(i, signed(new JSONObject(purchase.getOriginalJson()).put("acknowledged", true)));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                save(owned);
                return new BillingResult(BillingResponseCode.OK, "");
            }
        }
        return new BillingResult(ITEM_NOT_OWNED, "No owned purchase has this token");
    }

    private Purchase ownedPurchase(String productId) {
        for (Purchase purchase : owned()) {
            if (purchase.getProducts().contains(productId)) {
                return purchase;
            }
        }
        return null;
    }

    private List<Purchase> owned() {
        List<Purchase> owned = new ArrayList<>();
        try {
            JSONArray saved = new JSONArray(prefs().getString(OWNED, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                owned.add(signed(saved.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return owned;
    }

    private void save(List<Purchase> owned) {
        JSONArray array = new JSONArray();
        try {
            for (Purchase purchase : owned) {
                array.put(new JSONObject(purchase.getOriginalJson()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs().edit().putString(OWNED, array.toString()).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String token() {
        StringBuilder token = new StringBuilder();
        String chars = "abcdefghijklmnopqrstuvwxyz";
        for (int i = 0; i < 24; i++) {
            token.append(chars.charAt(random.nextInt(chars.length())));
        }
        return token.append(".AO-J1Ox").append(Long.toHexString(random.nextLong())).toString();
    }

    /** The purchase of this JSON, signed with GTSDK_SIGNING_KEY. */
    private static Purchase signed(JSONObject json) throws JSONException {
        String key = System.getenv("GTSDK_SIGNING_KEY");
        if (key == null || key.isEmpty()) {
            throw new IllegalStateException("GTSDK_SIGNING_KEY is not set: source stubs/stub.env before running");
        }
        String text = json.toString();
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return new Purchase(text, hex.toString());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing, and build() does not require it, unlike Play Billing, whose build() throws
         * when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }
}
