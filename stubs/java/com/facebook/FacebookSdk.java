/*
 * Stand-in for the Facebook SDK's FacebookSdk (sign-in and social service), with the calls the
 * project makes. sdkInitialize reads the app id from the manifest meta-data
 * com.facebook.sdk.ApplicationId, as the real SDK does, and restores the access token saved by an
 * earlier login.
 */
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {
    private static volatile Context appContext;
    private static volatile String applicationId;
    private static volatile boolean debugEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object id = metaData == null ? null : metaData.get("com.facebook.sdk.ApplicationId");
            applicationId = id == null ? null : String.valueOf(id);
        } catch (PackageManager.NameNotFoundException e) {
            applicationId = null;
        }
        AccessToken.restore(appContext);
    }

    public static String getSdkVersion() {
        return "16.0.0-stand-in";
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    static Context getApplicationContext() {
        return appContext;
    }

    /** True when debugging is on and the behaviour was added, as in the real SDK. */
    public static synchronized boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return debugEnabled && loggingBehaviors.contains(behavior);
    }
}
