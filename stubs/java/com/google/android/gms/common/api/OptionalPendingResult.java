/*
 * Stand-in for Play services' OptionalPendingResult (play-services-base): a result, possibly
 * already known, handed to the callback on the main thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class OptionalPendingResult<R extends Result> {
    private final R result;

    public OptionalPendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
