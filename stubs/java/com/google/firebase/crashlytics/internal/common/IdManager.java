/*
 * Stand-in for firebase-crashlytics' IdManager: the app's identifiers, here the package that
 * installed the app ("" when none is known).
 */
package com.google.firebase.crashlytics.internal.common;

import android.content.Context;

import com.google.firebase.installations.FirebaseInstallationsApi;

public class IdManager {
    private final Context appContext;
    private final String appIdentifier;

    public IdManager(Context appContext, String appIdentifier,
            FirebaseInstallationsApi firebaseInstallationsApi, DataCollectionArbiter dataCollectionArbiter) {
        this.appContext = appContext;
        this.appIdentifier = appIdentifier;
    }

    public String getInstallerPackageName() {
        String installer = appContext.getPackageManager().getInstallerPackageName(appIdentifier);
        return installer == null ? "" : installer;
    }
}
