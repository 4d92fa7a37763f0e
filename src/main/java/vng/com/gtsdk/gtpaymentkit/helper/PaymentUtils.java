/*
 * Shared helpers for the payment flow: posting work to the main thread, building request
 * signatures from sorted parameter values, converting store micro amounts to decimal text, and
 * caching receipt lists as JSON. The signature helpers read their keys from GTSDK.shared.gameInfo,
 * so that game info must be loaded before any signed request is built.
 */
package vng.com.gtsdk.gtpaymentkit.helper;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.gtpaymentkit.model.ReceiptInfo;

public class PaymentUtils {

    public static void runOnUI(Runnable runnable){
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The signature input is the values of params sorted by key and joined with nothing between
     * them. That string and the game's secret key are passed to nH.e.
     */
    public static String buildSig(HashMap<String, String> params) {
        String rawSig = softParams(params);
        String sig = nH.e(GTSDK.shared.gameInfo.secrectKey, rawSig);
        return sig;
    }

    /**
     * Only values are joined, with no keys or separators. For example, {ts:"9", amount:"1"} gives
     * "19". String concatenation turns a null value into the text "null".
     */
    private static String softParams(HashMap<String, String> params) {
        ArrayList<String> sortedKey = new ArrayList<>(params.keySet());
        Collections.sort(sortedKey);
        String rawSig = "";
        for (String key : sortedKey) {
            rawSig += params.get(key);
        }
        return rawSig;
    }

    public static String getCreateOrderUrl() {
        return "https://billing.example/fe/api/billingiap/createOrder";
    }

    public static String getVerifyUrl() {
        return "https://billing.example/fe/api/billingiap/verifyPurchase";
    }

    /**
     * Divides the micros by one million and strips trailing zeros. 1990000 gives "1.99", and
     * 25000000000 gives "25000" because toPlainString avoids the 2.5E+4 form.
     */
    public static String convertMicroAmountToAmount(long priceAmountMicros) {
        double dAmountStore = Double.parseDouble(String.valueOf(priceAmountMicros)) / 1000000.0;
        BigDecimal numberBigDecimal= new BigDecimal(String.valueOf(dAmountStore));
        String amountStore= numberBigDecimal.stripTrailingZeros().toPlainString();
        return amountStore;
    }

    /**
     * Uses the same sorted-value concatenation as softParams, but the reward secret key is put in
     * front of the raw string and the whole string is passed to nH.d.
     */
    public static String buildRewardSig(Map<String, Object> params) {
        ArrayList<String> sortedKey = new ArrayList<>(params.keySet());
        Collections.sort(sortedKey);
        String rawSig = "";
        for (String key : sortedKey) {
            rawSig = rawSig + params.get(key);
        }
        String sig = nH.d(GTSDK.shared.gameInfo.rewardSecrectKey + rawSig);
        return sig;
    }


    /**
     * A null list writes nothing. Otherwise the Gson JSON array is stored under key.
     */
    public static void saveListToCache(ArrayList<ReceiptInfo> list, String key) {
        if (list != null) {
            Gson gson = new Gson();
            String temp = gson.toJson(list);
            Utils.printLog("GoogleIAPService: Save list " + key + " size: " + list.size() + " details: " +  temp);
            Utils.saveString(temp, key);
        }
    }
}
