/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (ad attribution), with only the calls the project
 * makes. Nothing is sent anywhere: init, start, logEvent and the settings are recorded in this
 * object for tests to read, and getAppsFlyerUID gives one id per install, kept in the app's
 * SharedPreferences.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private static final String PREFS = "appsflyer-standin";
    private static final String UID_KEY = "uid";

    /** One logged event as the project passed it. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values == null ? Collections.<String, Object>emptyMap() : new HashMap<>(values);
        }
    }

    // Recorded for tests (this object is one per process: clear events between tests).
    public String devKey;
    public boolean started;
    public boolean debugLog;
    public long minTimeBetweenSessions = -1;
    public String uninstallToken;
    public final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    private Context appContext;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        this.devKey = devKey;
        remember(context);
        return this;
    }

    public void start(Context context) {
        remember(context);
        started = true;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setMinTimeBetweenSessions(int seconds) {
        minTimeBetweenSessions = seconds;
    }

    public void updateServerUninstallToken(Context context, String token) {
        remember(context);
        uninstallToken = token;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        remember(context);
        events.add(new Event(eventName, eventValues));
    }

    public String getSdkVersion() {
        return "0.0.0-stand-in";
    }

    /**
     * The install's id: made once ("<first use in ms>-<random 19 digits>") and kept in the app's
     * SharedPreferences. Null while no context is known.
     */
    public synchronized String getAppsFlyerUID(Context context) {
        remember(context);
        if (appContext == null) {
            return null;
        }
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(UID_KEY, null);
        if (uid == null) {
            long random = new Random().nextLong() & Long.MAX_VALUE;
            uid = System.currentTimeMillis() + "-" + String.format("%019d", random);
            prefs.edit().putString(UID_KEY, uid).apply();
        }
        return uid;
    }

    private void remember(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
