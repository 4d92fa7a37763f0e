/*
 * Stand-in for firebase-crashlytics' CrashlyticsRegistrar. The project only checks by name that
 * this class is on the class path (PassCrashlyticsRegistrar); the app's own Crashlytics component
 * is not rebuilt, so this registers nothing and is not listed in the manifest.
 */
package com.google.firebase.crashlytics;

public class CrashlyticsRegistrar {
}
