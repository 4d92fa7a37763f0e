/*
 * Stand-in for firebase-crashlytics' Logger: one shared logger writing to android.util.Log under
 * the tag "FirebaseCrashlytics". A message goes out when its priority is at least logLevel
 * (INFO unless changed) or when the tag is loggable at that priority.
 */
package com.google.firebase.crashlytics.internal;

import android.util.Log;

public class Logger {
    private static final String TAG = "FirebaseCrashlytics";
    private static final Logger DEFAULT_LOGGER = new Logger();

    private int logLevel = Log.INFO;

    public static Logger getLogger() {
        return DEFAULT_LOGGER;
    }

    private boolean canLog(int level) {
        return logLevel <= level || Log.isLoggable(TAG, level);
    }

    public void v(String text) {
        if (canLog(Log.VERBOSE)) {
            Log.v(TAG, text);
        }
    }

    public void d(String text) {
        if (canLog(Log.DEBUG)) {
            Log.d(TAG, text);
        }
    }

    public void i(String text) {
        if (canLog(Log.INFO)) {
            Log.i(TAG, text);
        }
    }

    public void e(String text, Throwable throwable) {
        if (canLog(Log.ERROR)) {
            Log.e(TAG, text, throwable);
        }
    }
}
