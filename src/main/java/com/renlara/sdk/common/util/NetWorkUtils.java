/*
 * Whether the device has a connected network, asked through the Context given to init (the
 * Application, see MelteViaApplication).
 */
package com.renlara.sdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {
    private static Context context;

    public static void init(Context context) {
        NetWorkUtils.context = context;
    }

    /**
     * False before init.
     */
    public static boolean isNetworkConnect() {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
