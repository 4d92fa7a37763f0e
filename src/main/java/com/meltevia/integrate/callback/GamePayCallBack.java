/*
 * The game's answer to MelteviaSDK.pay.
 */
package com.meltevia.integrate.callback;

public interface GamePayCallBack {
    void paySuccess(String larkResult);

    /**
     * SDKHelper passes type 0 and the order id from payParams, or null when payParams is unset.
     */
    void payFail(int type, int errorCode, String errorMsg, String lOrderId);

    void payCancel();

    void payCancel(String larkResult);
}
