/*
 * Stand-in for the IronSource ad quality SDK: initialize records the app key it was given.
 */
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;

public class IronSourceAdQuality {
    private static final IronSourceAdQuality INSTANCE = new IronSourceAdQuality();
    private String appKey;

    public static IronSourceAdQuality getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, String appKey) {
        this.appKey = appKey;
    }

    /** The app key given to initialize, or null. For tests. */
    public synchronized String getAppKey() {
        return appKey;
    }
}
