/*
 * Stand-in for firebase-crashlytics' CrashlyticsController: keeps the user id and custom keys and
 * writes each report as a JSON file in the file store's reports folder (type, time, thread, stack
 * trace, user id, custom keys and the app's data). Reports stay on disk: the upload service is not
 * rebuilt.
 */
package com.google.firebase.crashlytics.internal.common;

import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.persistence.FileStore;
import com.google.firebase.crashlytics.internal.settings.SettingsController;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CrashlyticsController {
    private final AppData appData;
    private final FileStore fileStore;
    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private String userId;
    private CrashlyticsUncaughtExceptionHandler crashHandler;

    CrashlyticsController(AppData appData, FileStore fileStore) {
        this.appData = appData;
        this.fileStore = fileStore;
    }

    /** Installs the handler that writes a "crash" report for each uncaught exception. */
    void enableExceptionHandling(Thread.UncaughtExceptionHandler defaultHandler,
            SettingsController settingsController, CrashlyticsNativeComponent nativeComponent) {
        crashHandler = new CrashlyticsUncaughtExceptionHandler(
                (settings, thread, ex) -> writeReport("crash", System.currentTimeMillis(), thread.getName(), stackTrace(ex)),
                settingsController, defaultHandler, nativeComponent);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    synchronized void setCustomKeys(Map<String, String> keysAndValues) {
        customKeys.putAll(keysAndValues);
    }

    static String stackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** Writes one report and returns its file, or null when it could not be written. */
    public synchronized File writeReport(String type, long timestamp, String threadName, String stackTrace) {
        File file = fileStore.getReportFile(type + "_" + timestamp + "_" + UUID.randomUUID() + ".json");
        try (OutputStream out = new FileOutputStream(file)) {
            JSONObject report = new JSONObject()
                    .put("type", type)
                    .put("timestamp", timestamp)
                    .put("thread", threadName)
                    .put("stackTrace", stackTrace)
                    .put("userId", userId)
                    .put("customKeys", new JSONObject(customKeys))
                    .put("googleAppId", appData.googleAppId)
                    .put("packageName", appData.packageName)
                    .put("versionCode", appData.versionCode)
                    .put("versionName", appData.versionName)
                    .put("installerPackageName", appData.installerPackageName)
                    .put("developmentPlatform", appData.developmentPlatformProvider.getDevelopmentPlatform())
                    .put("crashlyticsVersion", CrashlyticsCore.getVersion());
            out.write(report.toString().getBytes(StandardCharsets.UTF_8));
            Logger.getLogger().d("Crashlytics report written: " + file);
            return file;
        } catch (IOException | JSONException e) {
            Logger.getLogger().e("Could not write Crashlytics report " + file, e);
            return null;
        }
    }
}
