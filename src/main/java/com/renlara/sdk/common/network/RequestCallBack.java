package com.renlara.sdk.common.network;

/**
 * Result of an RData server request: the parsed data, or a code and message (an HTTP status, the
 * server's non-zero code, or -1 when the server could not be reached).
 */
public interface RequestCallBack<T> {
    void onSuccess(T data);

    void onFailure(int code, String message);
}
