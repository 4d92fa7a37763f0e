/*
 * Stand-in for firebase-crashlytics' AppData: what the reports say about the app.
 */
package com.google.firebase.crashlytics.internal.common;

import com.google.firebase.crashlytics.internal.DevelopmentPlatformProvider;

import java.util.List;

/**
 * Holds the app details exactly as given, with no checks; CrashlyticsController copies the app id,
 * package, versions, installer and platform into each report.
 */
public class AppData {
    public final String googleAppId;
    public final String buildId;
    public final List<BuildIdInfo> buildIdInfoList;
    public final String installerPackageName;
    public final String packageName;
    public final String versionCode;
    public final String versionName;
    public final DevelopmentPlatformProvider developmentPlatformProvider;

    public AppData(String googleAppId, String buildId, List<BuildIdInfo> buildIdInfoList,
            String installerPackageName, String packageName, String versionCode, String versionName,
            DevelopmentPlatformProvider developmentPlatformProvider) {
        this.googleAppId = googleAppId;
        this.buildId = buildId;
        this.buildIdInfoList = buildIdInfoList;
        this.installerPackageName = installerPackageName;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.developmentPlatformProvider = developmentPlatformProvider;
    }
}
