/*
 * Stand-in for firebase-crashlytics' CrashlyticsUncaughtExceptionHandler (package-private): hands
 * an uncaught exception to its crash listener, then to the handler that was installed before it.
 */
package com.google.firebase.crashlytics.internal.common;

import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.settings.SettingsController;

class CrashlyticsUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    interface CrashListener {
        void onUncaughtException(SettingsController settingsController, Thread thread, Throwable ex);
    }

    private final CrashListener crashListener;
    private final SettingsController settingsController;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * The native component is ignored here. The library's handler skips its listener when the
     * native component already holds crash data, which this stub never does.
     */
    CrashlyticsUncaughtExceptionHandler(CrashListener crashListener, SettingsController settingsController,
            Thread.UncaughtExceptionHandler defaultHandler, CrashlyticsNativeComponent nativeComponent) {
        this.crashListener = crashListener;
        this.settingsController = settingsController;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            crashListener.onUncaughtException(settingsController, thread, ex);
        } catch (Exception e) {
            Logger.getLogger().e("Could not handle uncaught exception", e);
        } finally {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }
}
