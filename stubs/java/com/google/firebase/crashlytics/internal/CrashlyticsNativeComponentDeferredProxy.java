/*
 * Stand-in for firebase-crashlytics' CrashlyticsNativeComponentDeferredProxy: the native crash
 * component as the core sees it, whether or not the deferred one ever arrives.
 */
package com.google.firebase.crashlytics.internal;

import com.google.firebase.inject.Deferred;

public class CrashlyticsNativeComponentDeferredProxy implements CrashlyticsNativeComponent {
    private final Deferred<CrashlyticsNativeComponent> deferredNativeComponent;

    public CrashlyticsNativeComponentDeferredProxy(Deferred<CrashlyticsNativeComponent> deferredNativeComponent) {
        this.deferredNativeComponent = deferredNativeComponent;
    }
}
