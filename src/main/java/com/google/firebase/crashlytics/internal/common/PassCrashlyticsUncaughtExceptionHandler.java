/*
 * The second crash reporter's uncaught-exception handler. It is given no crash listener: it
 * records the exception itself through PassFirebaseCrashlytics.recordException, so the report
 * carries the user's and game's keys, then hands the exception to the handler that was installed
 * before it.
 */
package com.google.firebase.crashlytics.internal.common;

import android.content.Context;

import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.settings.SettingsController;

class PassCrashlyticsUncaughtExceptionHandler extends CrashlyticsUncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler defaultHandler;

    PassCrashlyticsUncaughtExceptionHandler(Context context, CrashListener crashListener,
            SettingsController settingsController, Thread.UncaughtExceptionHandler defaultHandler,
            CrashlyticsNativeComponent nativeComponent) {
        super(crashListener, settingsController, defaultHandler, nativeComponent);
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            PassFirebaseCrashlytics.getInstance().recordException(ex);
        } catch (Exception e) {
            Logger.getLogger().e("Could not record uncaught exception", e);
        } finally {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }
}
