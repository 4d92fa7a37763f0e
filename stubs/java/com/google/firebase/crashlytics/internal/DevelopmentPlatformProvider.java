/*
 * Stand-in for firebase-crashlytics' DevelopmentPlatformProvider: names the engine the app is
 * built with (Unity when its player class is present), written into each report.
 */
package com.google.firebase.crashlytics.internal;

import android.content.Context;

public class DevelopmentPlatformProvider {
    private final String developmentPlatform;

    public DevelopmentPlatformProvider(Context context) {
        String platform = null;
        try {
            Class.forName("com.unity3d.player.UnityPlayer", false, context.getClassLoader());
            platform = "Unity";
        } catch (ClassNotFoundException ignored) {
        }
        developmentPlatform = platform;
    }

    public String getDevelopmentPlatform() {
        return developmentPlatform;
    }
}
