/*
 * Stand-in for firebase-crashlytics' CrashlyticsCore (18.3.x shape, with the on-demand fatal
 * logFatalException): builds its controller before startup, which installs the crash handler, and
 * writes reports through it. Background initialization only counts the reports kept on disk, as
 * nothing uploads them.
 */
package com.google.firebase.crashlytics.internal.common;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.persistence.FileStore;
import com.google.firebase.crashlytics.internal.settings.SettingsController;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public class CrashlyticsCore {
    private final CrashlyticsNativeComponent nativeComponent;
    private final FileStore fileStore;
    private final ExecutorService crashHandlerExecutor;
    private CrashlyticsController controller;

    /**
     * Only the native component, file store and executor are kept here. The app, id manager,
     * arbiter, breadcrumb source and event logger are ignored, though the library's core uses
     * them.
     */
    public CrashlyticsCore(FirebaseApp app, IdManager idManager, CrashlyticsNativeComponent nativeComponent,
            DataCollectionArbiter dataCollectionArbiter, BreadcrumbSource breadcrumbSource,
            AnalyticsEventLogger analyticsEventLogger, FileStore fileStore, ExecutorService crashHandlerExecutor) {
        this.nativeComponent = nativeComponent;
        this.fileStore = fileStore;
        this.crashHandlerExecutor = crashHandlerExecutor;
    }

    public static String getVersion() {
        return "18.3.6";
    }

    /** Returns whether doBackgroundInitializationAsync should follow; here it always should. */
    public boolean onPreExecute(AppData appData, SettingsController settingsController) {
        controller = new CrashlyticsController(appData, fileStore);
        controller.enableExceptionHandling(Thread.getDefaultUncaughtExceptionHandler(), settingsController, nativeComponent);
        return true;
    }

    public Task<Void> doBackgroundInitializationAsync(SettingsController settingsController) {
        return Tasks.call(crashHandlerExecutor, () -> {
            Logger.getLogger().i(fileStore.getReports().size() + " Crashlytics reports kept on disk, none sent");
            return null;
        });
    }

    public void logFatalException(Throwable throwable) {
        controller.writeReport("fatal", System.currentTimeMillis(), Thread.currentThread().getName(),
                CrashlyticsController.stackTrace(throwable));
    }

    public void setUserId(String identifier) {
        controller.setUserId(identifier);
    }

    public void setCustomKeys(Map<String, String> keysAndValues) {
        controller.setCustomKeys(keysAndValues);
    }
}
