/*
 * Registers a Firebase component that builds PassFirebaseCrashlytics, but only when the standard
 * Crashlytics registrar class is on the classpath. When Remote Config is also present, the factory
 * fetches and activates remote values, overrides the app id, project id, API key and
 * crash-collection flag from them, stores a push-time setting, and only then initializes crash
 * reporting. Meanwhile the factory returns the shared singleton, which stays empty until that
 * callback runs. Without Remote Config it initializes at once from the field defaults. The mutable
 * fields are state shared between the factory and the fetch callback.
 */
package com.google.firebase.crashlytics.internal.common;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.inject.Deferred;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import vng.com.gtsdk.core.helper.Defines;
import vng.com.gtsdk.core.helper.Utils;

public class PassCrashlyticsRegistrar implements ComponentRegistrar {

    private static final String LIBRARY_NAME = "pass-fire-cls";
    /**
     * These defaults are used when Remote Config is absent or lacks a key; setupRemoteConfig
     * overwrites them before initPassCrashlytics reads them.
     */
    private String appId = "YOUR_FIREBASE_APP_ID";
    private String projectId = "YOUR_FIREBASE_PROJECT_ID";
    private String apiKey = "YOUR_FIREBASE_API_KEY";
    private boolean enableCollectCrash = true;

    @Override
    public List<Component<?>> getComponents() {
        // Returning an empty list registers nothing, so buildCrashlytics never runs when the
        // standard Crashlytics classes are missing.
        if (Utils.isClass("com.google.firebase.crashlytics.CrashlyticsRegistrar")) {
            // eagerInDefaultApp makes the factory run when the default app starts, not on first
            // lookup of the component.
            return Arrays.asList(
                    Component.builder(PassFirebaseCrashlytics.class)
                            .name(LIBRARY_NAME)
                            // These dependencies must be provided before initializing
                            .add(Dependency.required(FirebaseApp.class))
                            .add(Dependency.required(FirebaseInstallationsApi.class))
                            // Deferred dependency means that the components don't need to be initialized.
                            .add(Dependency.deferred(CrashlyticsNativeComponent.class))
                            .add(Dependency.deferred(AnalyticsConnector.class))
                            .factory(this::buildCrashlytics)
                            .eagerInDefaultApp()
                            .build(),

                    LibraryVersionComponent.create(LIBRARY_NAME, "18.3.6"));
        } else
            return new ArrayList<>();
    }


    /**
     * Builds the {@link PassFirebaseCrashlytics} component. When Remote Config is available, the
     * Crashlytics setup is read from it first and initialization happens once the fetch completes.
     *
     * @param container runtime Firebase app container.
     * @return the {@link PassFirebaseCrashlytics} component.
     */
    private PassFirebaseCrashlytics buildCrashlytics(ComponentContainer container) {
        Deferred<CrashlyticsNativeComponent> nativeComponent =
                container.getDeferred(CrashlyticsNativeComponent.class);

        Deferred<AnalyticsConnector> analyticsConnector =
                container.getDeferred(AnalyticsConnector.class);

        if (Utils.isClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig")) {
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // A minimum fetch interval of 0 means fetchAndActivate does not reuse cached values on
            // account of their age.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().
                    setMinimumFetchIntervalInSeconds(0).
                    build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            // The listener runs whether the fetch succeeded or failed; on failure getAll still
            // returns the currently active values, so any missing key leaves its field at the
            // previous value.
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    setupRemoteConfig(mFirebaseRemoteConfig.getAll());

                    // The constant is the fallback that getValue returns when the key is absent.
                    int extendLocalPushTime = getValue(mFirebaseRemoteConfig.getAll(), Defines.KEY_EXTEND_LOCAL_PUSH_TIME, "pass_extendLocalPushTime");
                    Utils.saveInt(extendLocalPushTime, "pass_extendLocalPushTime");
                    // When the remote flag is false, initialization is skipped, so the singleton
                    // returned to the container never receives a crashlytics instance and
                    // recordException does nothing.
                    if (enableCollectCrash) {
                        initPassCrashlytics(container, nativeComponent, analyticsConnector);
                    }
                }
            });
            // This is returned before the callback runs, so its fields are still null at this
            // point.
            return PassFirebaseCrashlytics.getInstance();
        } else {
            return initPassCrashlytics(container, nativeComponent, analyticsConnector);
        }
    }

    private PassFirebaseCrashlytics initPassCrashlytics(ComponentContainer container, Deferred<CrashlyticsNativeComponent> nativeComponent, Deferred<AnalyticsConnector> analyticsConnector) {
        // Creates a separate app named "PASSSDK" from the current appId, projectId and apiKey, so
        // reports go to that project rather than to the default app's.
        FirebaseApp firebaseApp = FirebaseApp.initializeApp(container.get(FirebaseApp.class).getApplicationContext(),
                new FirebaseOptions.Builder()
                        .setApplicationId(appId)
                        .setProjectId(projectId)
                        .setApiKey(apiKey)
                        .build(),
                "PASSSDK");

        // Installations come from the new app, so the ids used for reporting belong to that
        // project.
        FirebaseInstallationsApi firebaseInstallations = firebaseApp.get(FirebaseInstallationsApi.class);
        return PassFirebaseCrashlytics.init(firebaseApp, firebaseInstallations, nativeComponent, analyticsConnector);
    }

    /**
     * Each field keeps its current value when its key is missing, so the order of these
     * assignments does not matter.
     */
    void setupRemoteConfig(Map<String, FirebaseRemoteConfigValue> all) {
        enableCollectCrash = getValue(all, enableCollectCrash, "pass_enableCollectCrash");
        appId = getValue(all, appId, "pass_crash_appId");
        projectId = getValue(all, projectId, "pass_crash_projectId");
        apiKey = getValue(all, apiKey, "pass_crash_apiKey");
    }

    /**
     * The conversion is chosen by the runtime type of the default: a String default "abc" with a
     * remote "" stays "abc", while Boolean, Long and Integer defaults are always replaced by the
     * converted remote value. Any other type returns the default unchanged.
     */
    private <T> T getValue(Map<String, FirebaseRemoteConfigValue> all, T value, String key) {
        FirebaseRemoteConfigValue firebaseRemoteConfigValue = all.get(key);
        if (firebaseRemoteConfigValue == null) {
            return value;
        }
        try {
            T temp;
            if (value instanceof String) {
                temp = (T) firebaseRemoteConfigValue.asString();
                // Blank remote strings are ignored, so an empty value cannot clear a default.
                if (!Utils.isTextEmpty((String) temp)) {
                    value = temp;
                }

            } else if (value instanceof Boolean) {
                temp = (T) (Boolean) firebaseRemoteConfigValue.asBoolean();
                value = temp;

            } else if (value instanceof Long) {
                temp = (T) (Long) firebaseRemoteConfigValue.asLong();
                value = temp;
            } else if (value instanceof Integer) {
                // intValue keeps only the low 32 bits, so a remote 4294967297 becomes 1.
                temp = (T) (Integer) Long.valueOf(firebaseRemoteConfigValue.asLong()).intValue();
                value = temp;

            }
        } catch (Exception e) {
            // A failed conversion, for example asLong on non-numeric text, throws before the
            // assignment, so the default is returned.
            e.printStackTrace();
        }

        return value;
    }
}
