/*
 * The SDK's log lines, under one tag; a null message is logged as "null".
 */
package com.renlara.sdk.common.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "RenLara";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
