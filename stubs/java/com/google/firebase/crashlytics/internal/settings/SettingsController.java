/*
 * Stand-in for firebase-crashlytics' SettingsController. The Crashlytics settings server is not
 * rebuilt: loading the settings fetches nothing and leaves the defaults in force.
 */
package com.google.firebase.crashlytics.internal.settings;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.common.DataCollectionArbiter;
import com.google.firebase.crashlytics.internal.common.IdManager;
import com.google.firebase.crashlytics.internal.network.HttpRequestFactory;
import com.google.firebase.crashlytics.internal.persistence.FileStore;

import java.util.concurrent.Executor;

public class SettingsController {
    private final String googleAppId;
    private final String versionCode;
    private final String versionName;

    private SettingsController(String googleAppId, String versionCode, String versionName) {
        this.googleAppId = googleAppId;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    /**
     * The context, id manager, request factory, file store and arbiter are ignored here, though
     * the library's create builds its settings fetch and cache from them.
     */
    public static SettingsController create(Context context, String googleAppId, IdManager idManager,
            HttpRequestFactory httpRequestFactory, String versionCode, String versionName,
            FileStore fileStore, DataCollectionArbiter dataCollectionArbiter) {
        return new SettingsController(googleAppId, versionCode, versionName);
    }

    public Task<Void> loadSettingsData(Executor executor) {
        return Tasks.call(executor, () -> {
            Logger.getLogger().d("Default settings in use for " + googleAppId + " "
                    + versionName + " (" + versionCode + "): no settings server");
            return null;
        });
    }
}
