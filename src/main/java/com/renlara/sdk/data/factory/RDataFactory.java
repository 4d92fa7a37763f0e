/*
 * Static state shared by all of RData: the event switch list that RData.eventOn scans by name, and
 * a logger writing to Logcat under the tag RData.
 */
package com.renlara.sdk.data.factory;

import android.util.Log;

import com.renlara.sdk.data.bean.EventSwitch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * RData's shared parts: the event switches the server sent, and the logger.
 */
public class RDataFactory {
    /**
     * Copy-on-write, so a scan sees a fixed snapshot and can't fail while the list changes.
     */
    private static final List<EventSwitch> eventSwitches = new CopyOnWriteArrayList<>();
    private static final Logger logger = new Logger();

    public static List<EventSwitch> getEventSwitches() {
        return eventSwitches;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static class Logger {
        private static final String TAG = "RData";

        public void error(String msg) {
            Log.e(TAG, msg);
        }

        public void info(String msg) {
            Log.i(TAG, msg);
        }

        public void debug(String msg) {
            Log.d(TAG, msg);
        }

        /**
         * Formats before logging, even when debug output is filtered out.
         */
        public void debug(String format, Object... args) {
            Log.d(TAG, String.format(format, args));
        }
    }
}
