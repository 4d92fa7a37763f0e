/*
 * Payment request data with Gson serialization, where each JSON key comes from a SerializedName
 * annotation. Every field starts as "" or 0.0. toDeveloperPayload builds a separate hand-written
 * JSON with different key names and a timestamp.
 */
package vng.com.gtsdk.core.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PaymentInfo {
    @SerializedName("UserID")
    String userID = "";
    @SerializedName("ServerID")
    String serverID = "";
    @SerializedName("ItemID")
    String itemID = "";
    @SerializedName("appTransID")
    String appTransID = "";
    @SerializedName("addInfo")
    String addInfo = "";
    @SerializedName("Amount")
    Double amount = 0.0;
    @SerializedName("itemDisplayName")
    String itemDisplayName = "";
    @SerializedName("description")
    String description = "";
    @SerializedName("appTxID")
    String appTxID = "";
    @SerializedName("roleID")
    String roleID = "";

    public PaymentInfo() {

    }

    /**
     * userID, description, appTxID and roleID keep their "" defaults.
     */
    public PaymentInfo(String serverID, String itemID, String appTransID, String addInfo, Double amount, String itemDisplayName) {
        this.serverID = serverID;
        this.itemID = itemID;
        this.appTransID = appTransID;
        this.addInfo = addInfo;
        this.amount = amount;
        this.itemDisplayName = itemDisplayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        // Turns null into "", unlike the other setters, which store the value as given.
        if (description == null)
            this.description = "";
        else
            this.description = description;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getAppTransID() {
        return appTransID;
    }

    public void setAppTransID(String appTransID) {
        this.appTransID = appTransID;
    }

    public String getAddInfo() {
        return addInfo;
    }

    public void setAddInfo(String addInfo) {
        this.addInfo = addInfo;
    }

    public String getAmount() {
        // Splits Double.toString at the decimal point and keeps the fraction only if it is
        // non-zero. For example, 12.5 gives "12.5", and 10000.0 gives "10000".
        String[] stemp = amount.toString().split("\\.");
        long price = Long.valueOf(stemp[1]);
        if (price > 0)
            return amount.toString();
        else
            return stemp[0];
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getItemDisplayName() {
        return itemDisplayName;
    }

    public void setItemDisplayName(String itemDisplayName) {
        this.itemDisplayName = itemDisplayName;
    }

    public void setAppTxID(String appTxID) {
        this.appTxID = appTxID;
    }

    public String getAppTxID() {
        return appTxID;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String toJsonString() {
        // Uses the annotated names, such as "UserID" and "Amount", rather than the field names.
        return new Gson().toJson(this);
    }

    public String toDeveloperPayload() {
        // ts is the current epoch time in milliseconds, written as a bare number. itemID is sent
        // under the key "productID", and all other values are quoted strings.
        long time = System.currentTimeMillis();
        String data = "{\"userID\" : \"" + this.userID + "\"," +
                "\"serverID\" : \"" + this.serverID + "\"," +
                "\"productID\" : \"" + this.itemID + "\"," +
                "\"appTransID\" :\"" + this.appTransID + "\"," +
                "\"addInfo\" : \"" + addInfo + "\"," +
                "\"ts\" : " + time + "," +
                "\"roleID\" : \"" + this.roleID + "\"" + "}";
        return data;
    }
}
