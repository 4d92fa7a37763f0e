/*
 * A pending purchase receipt kept for verification and retries. It holds the request parameters
 * sent for verification, the time of the next allowed verify call, and how many retry steps have
 * run. update advances the step counter and pushes the next call time out by the matching
 * TimeVerify delay, which is how RetryReceipt spaces its retries. Equality and ordering use the
 * productID parameter alone, and the Gson field names fix the cached JSON form.
 */
package vng.com.gtsdk.gtpaymentkit.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.ModelInfo;
import vng.com.gtsdk.gtpaymentkit.config.TimeVerify;

public class ReceiptInfo extends ModelInfo implements Comparable<ReceiptInfo>{

    @SerializedName("timeCallVerify")
    private long timeCallVerify = Long.valueOf(Utils.getTimeStamp());

    @SerializedName("countVerified")
    private int countVerified = -1;

    @SerializedName("receiptParams")
    private HashMap<String, String> receiptParams;

    public ReceiptInfo(HashMap<String, String> receiptParams){
        this.receiptParams = receiptParams;
    }

    public long getTimeUpdate() {
        return timeCallVerify;
    }

    public long getTimeUpdateWithMilisecond() {
        return timeCallVerify * 1000;
    }

    public void update() {
        // The counter is incremented before the lookup. Counters past 6 also get -1, so once the
        // schedule runs out the time stays where it was.
        long timAdd = TimeVerify.getTime(++ countVerified);
        Utils.printLog("GoogleIAPService: update Receipt itemID: " + getSkuID() + " timeAdd: " + timAdd);
        if (timAdd >= 0) {
            timeCallVerify = Long.parseLong(Utils.getTimeStamp()) + timAdd;
        }
    }

    public int getCountVerified() {
        return countVerified;
    }

    public HashMap<String, String> getReceiptParams() {
        return receiptParams;
    }

    /**
     * The constructor keeps the caller's map rather than a copy, so this also changes that map.
     */
    public void updateParams(){
        receiptParams.put("ts", Utils.getTimeStamp());
    }

    public String getSkuID(){
        if(receiptParams != null){
            return receiptParams.get("productID");
        }
        return "";
    }

    @Override
    public int compareTo(ReceiptInfo o) {
        return getSkuID().compareTo(o.getSkuID());
    }

    /**
     * Two receipts with the same productID are equal even if their other parameters differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ReceiptInfo) {
            ReceiptInfo temp = (ReceiptInfo) obj;
            return temp.getSkuID().equals(getSkuID());
        } else {
            return false;
        }
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
