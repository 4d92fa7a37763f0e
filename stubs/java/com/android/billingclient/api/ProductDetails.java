/*
 * Stand-in for Play Billing's ProductDetails: a store product. The stand-in store has every
 * product asked for, priced in USD at one of ten tiers (0.99 to 9.99) picked from its id.
 */
package com.android.billingclient.api;

import java.util.Locale;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        int tier = 1 + Math.floorMod(productId.hashCode(), 10);
        this.oneTimePurchaseOfferDetails = BillingClient.ProductType.INAPP.equals(productType)
                ? new OneTimePurchaseOfferDetails(tier * 1_000_000L - 10_000L, "USD") : null;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Title and description are made from the id here, unlike Play Billing, which returns the ones
     * set for the product in the store.
     */
    public String getTitle() {
        return productId + " (stand-in store)";
    }

    public String getDescription() {
        return "Stand-in store product " + productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', productType='" + productType + "', price="
                + (oneTimePurchaseOfferDetails == null ? "none" : oneTimePurchaseOfferDetails.getFormattedPrice()) + "}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        /**
         * Always US-formatted dollars here, unlike Play Billing, which gives the store's price
         * formatted for the user's currency.
         */
        public String getFormattedPrice() {
            return String.format(Locale.US, "$%.2f", priceAmountMicros / 1_000_000.0);
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
