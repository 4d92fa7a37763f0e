/*
 * Reports an outcome: success, or failure with a numeric code and message.
 */
package com.renlara.sdk.data.interfaces;

public interface IResultCallBack {
    void onSuccess();

    void onFail(int code, String message);
}
