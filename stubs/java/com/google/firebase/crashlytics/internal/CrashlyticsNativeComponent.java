/*
 * Stand-in for firebase-crashlytics' CrashlyticsNativeComponent, the NDK crash component that the
 * registrar asks for as a deferred dependency. Native crashes are not captured by this stand-in,
 * so it has no members.
 */
package com.google.firebase.crashlytics.internal;

public interface CrashlyticsNativeComponent {
}
