/*
 * Stand-in for the IronSource SDK's IronSourceLoggerManager: keeps the debug level per logger;
 * the stand-in logs its ad events to logcat when any level is 0 (verbose).
 */
package com.ironsource.mediationsdk.logger;

import java.util.HashMap;
import java.util.Map;

public class IronSourceLoggerManager {
    private static final IronSourceLoggerManager LOGGER = new IronSourceLoggerManager();
    private final Map<String, Integer> levels = new HashMap<>();

    public static IronSourceLoggerManager getLogger() {
        return LOGGER;
    }

    public synchronized void setLoggerDebugLevel(String loggerName, int debugLevel) {
        levels.put(loggerName, debugLevel);
    }

    public synchronized boolean isVerbose() {
        return levels.containsValue(0);
    }
}
