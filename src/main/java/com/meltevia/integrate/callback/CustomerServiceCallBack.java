/*
 * The game's answer to MelteviaSDK.openCustomerService.
 */
package com.meltevia.integrate.callback;

public interface CustomerServiceCallBack {
    void onResult(int type, int errorCode, String errorMsg);
}
