/*
 * An order made on the billing server; its number goes to the store as the obfuscated account id.
 */
package vng.com.gtsdk.gtpaymentkit.model;

public class OrderEntity {
    public long orderNumber;
}
