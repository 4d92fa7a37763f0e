/*
 * A store product with its price, as the product list hands it to the game.
 */
package vng.com.gtsdk.core.model;

public class SkuDetails {
    public String itemType;
    public String sku;
    public String type;
    public String price;
    public String priceAmountMicros;
    public String currency;
    public String title;
    public String description;

    public SkuDetails(String itemType, String sku, String type, String price, String priceAmountMicros, String currency, String title, String description) {
        this.itemType = itemType;
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.currency = currency;
        this.title = title;
        this.description = description;
    }
}
