/*
 * Reports a completed purchase to AppsFlyer as a PURCHASE in-app event.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    public static void SendAFLogTracking(Context ctx, String amount, String amountStore, String channel, String itemID, String currencyCode) {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // amount is sent as the price and amountStore as the revenue; channel and itemID fill
            // content type and content id.
            eventValue.put(AFInAppEventParameterName.PRICE, amount);
            eventValue.put(AFInAppEventParameterName.REVENUE, amountStore);
            eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, channel);
            eventValue.put(AFInAppEventParameterName.CONTENT_ID, itemID);
            eventValue.put(AFInAppEventParameterName.CURRENCY, currencyCode);
            AppsFlyerLib.getInstance().logEvent(ctx, AFInAppEventType.PURCHASE, eventValue);
            Utils.printLog("AFInAppEventType.PURCHASE: sent");
        } catch (Exception e) {
            Utils.printLog("ERROR_AFInAppEventType.PURCHASE: " + e.getMessage());
        }
    }

}
