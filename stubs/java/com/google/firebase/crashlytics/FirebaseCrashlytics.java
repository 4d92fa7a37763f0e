/*
 * Stand-in for firebase-crashlytics' FirebaseCrashlytics (18.3.x shape): the public face of a
 * CrashlyticsCore, built through its only (private) constructor. It passes the user id and custom
 * keys to the core, which writes them into every report.
 */
package com.google.firebase.crashlytics;

import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;

public class FirebaseCrashlytics {
    private final CrashlyticsCore core;

    private FirebaseCrashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public void setUserId(String identifier) {
        core.setUserId(identifier);
    }

    public void setCustomKeys(CustomKeysAndValues keysAndValues) {
        core.setCustomKeys(keysAndValues.keysAndValues);
    }
}
