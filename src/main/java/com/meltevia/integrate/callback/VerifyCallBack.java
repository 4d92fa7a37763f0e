/*
 * The game's answer to MelteviaSDK.openVerify.
 */
package com.meltevia.integrate.callback;

public interface VerifyCallBack {
    void onResult(int code, String msg);
}
