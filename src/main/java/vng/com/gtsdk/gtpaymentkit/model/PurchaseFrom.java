/*
 * Where a store purchase result comes from: the purchase flow started by pay (OWNER), an owned
 * purchase found when buying (INVENTORY_STORE), or the scan when the app resumes (RESUME_APP).
 */
package vng.com.gtsdk.gtpaymentkit.model;

public enum PurchaseFrom {
    OWNER,
    INVENTORY_STORE,
    RESUME_APP
}
