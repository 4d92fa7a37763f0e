/*
 * Holds a process-wide singleton that wraps a Crashlytics core and a FirebaseCrashlytics built by
 * hand instead of by the standard registrar. init wires a file store, an id manager, deferred
 * native and analytics proxies, app metadata and a settings controller into a CrashlyticsCore. It
 * then installs a custom uncaught-exception handler, both as the thread default and, by
 * reflection, inside the core's controller. Startup work is queued on a single worker thread, and
 * FirebaseCrashlytics is then constructed reflectively and stored with the core in the singleton.
 * recordException attaches user and game keys and logs through the core, and does nothing until
 * init has stored both.
 */
package com.google.firebase.crashlytics.internal.common;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.DevelopmentPlatformProvider;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.metadata.AnrUtils;
import com.google.firebase.crashlytics.internal.network.HttpRequestFactory;
import com.google.firebase.crashlytics.internal.persistence.FileStore;
import com.google.firebase.crashlytics.internal.persistence.PassFileStore;
import com.google.firebase.crashlytics.internal.settings.SettingsController;
import com.google.firebase.inject.Deferred;
import com.google.firebase.installations.FirebaseInstallationsApi;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.UserInfo;

public class PassFirebaseCrashlytics {
    /**
     * Created eagerly and empty; only init fills crashlytics and core, through the setters.
     */
    private static final PassFirebaseCrashlytics instance = new PassFirebaseCrashlytics();
    private FirebaseCrashlytics crashlytics;
    private CrashlyticsCore core;

    private PassFirebaseCrashlytics() {
    }

    public static PassFirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * Initializes an instance of {@link com.google.firebase.crashlytics.FirebaseCrashlytics}
     * and starts a background initialization.
     */
    static PassFirebaseCrashlytics init(
            FirebaseApp firebaseApp,
            FirebaseInstallationsApi firebaseInstallationsApi,
            Deferred<CrashlyticsNativeComponent> brokerCrashlyticsNative,
            Deferred<AnalyticsConnector> brokerAnalytics) {
        Context context = firebaseApp.getApplicationContext();
        // The package name is used for the log line and as the identifier given to the id manager.
        final String appIdentifier = context.getPackageName();

        Logger.getLogger()
                .i("Initializing Firebase Crashlytics "
                        + CrashlyticsCore.getVersion()
                        + " for " + appIdentifier);


        // This store is shared by the core and the settings controller, so cached settings and
        // reports live in the same place.
        FileStore fileStore = new PassFileStore(context);
        // The arbiter is built from the app passed in, and the same instance is given to the id
        // manager, the core and the settings controller.
        DataCollectionArbiter dataCollectionArbiter = new DataCollectionArbiter(firebaseApp);
        IdManager idManager =
                new IdManager(context, appIdentifier, firebaseInstallationsApi, dataCollectionArbiter);

        CrashlyticsNativeComponentDeferredProxy nativeComponentDeferredProxy =
                new CrashlyticsNativeComponentDeferredProxy(brokerCrashlyticsNative);
        AnalyticsDeferredProxy analyticsDeferredProxy = new AnalyticsDeferredProxy(brokerAnalytics);

        // Single thread executor for the Crashlytics core's background tasks.
        ExecutorService backgroundExecutor =
                ExecutorUtils.buildSingleThreadExecutorService("Crashlytics Exception Handler");

        // The core runs its own tasks on backgroundExecutor, which is separate from the startup
        // worker created below.
        final CrashlyticsCore core =
                new CrashlyticsCore(
                        firebaseApp,
                        idManager,
                        nativeComponentDeferredProxy,
                        dataCollectionArbiter,
                        analyticsDeferredProxy.getDeferredBreadcrumbSource(),
                        analyticsDeferredProxy.getAnalyticsEventLogger(),
                        fileStore,
                        backgroundExecutor);

        // This is the application id of the app passed in, which is the one built from the
        // registrar's appId.
        final String appId = firebaseApp.getOptions().getApplicationId();

        // The mapping file id and build ids are only logged here and passed into AppData.
        final String mappingFileId = CommonUtils.getMappingFileId(context);
        List<BuildIdInfo> buildIds = CommonUtils.getBuildIdInfo(context);

        Logger.getLogger().d("Mapping file ID is: " + mappingFileId);
        for (BuildIdInfo buildIdInfo : buildIds) {
            Logger.getLogger()
                    .d(
                            String.format(
                                    "Build id for %s on %s: %s",
                                    buildIdInfo.getLibraryName(),
                                    buildIdInfo.getArch(),
                                    buildIdInfo.getBuildId()));
        }
        DevelopmentPlatformProvider developmentPlatformProvider =
                new DevelopmentPlatformProvider(context);
        // Game metadata is parsed from the GTSDK.json asset; gameId stays empty when the asset
        // gives no id, so null never reaches AppData.
        GameInfo gameInfo = new GameInfo(Utils.assetReadJson(context, "GTSDK.json"));

        String gameId = "";
        if (gameInfo.gameID != null)
            gameId = gameInfo.gameID;
        // The settings controller below reads versionCode and versionName from this object, so the
        // fixed package string, the game id and the literal version decide what it sends.
        final AppData appData =
                new AppData(
                        appId,
                        mappingFileId,
                        buildIds,
                        idManager.getInstallerPackageName(),
                        "vng.com.gtsdk",
                        gameId,
                        "2.3.52",
                        developmentPlatformProvider);

        Logger.getLogger().v("Installer package name is: " + appData.installerPackageName);

        // Being single-threaded, this worker runs the settings load before the background
        // initialization queued later.
        final ExecutorService crashlyticsWorkerExecutor =
                ExecutorUtils.buildSingleThreadExecutorService("com.google.firebase.crashlytics.startup");

        HttpRequestFactory requestFactory = new HttpRequestFactory();
        SettingsController settingsController =
                SettingsController.create(
                        context,
                        appId,
                        idManager,
                        requestFactory,
                        appData.versionCode,
                        appData.versionName,
                        fileStore,
                        dataCollectionArbiter);
        // The continuation only logs a failed load and returns null, so a settings error does not
        // fail the chain.
        settingsController
                .loadSettingsData(crashlyticsWorkerExecutor)
                .continueWith(
                        crashlyticsWorkerExecutor,
                        new Continuation<Void, Object>() {
                            @Override
                            public Object then(Task<Void> task) throws Exception {
                                if (!task.isSuccessful()) {
                                    Logger.getLogger().e("Error fetching settings.", task.getException());
                                }
                                return null;
                            }
                        });

        // Read before any replacement so the custom handler receives the handler that was
        // installed before Crashlytics.
        final Thread.UncaughtExceptionHandler defaultHandler =
                Thread.getDefaultUncaughtExceptionHandler();

        // The result decides whether background initialization is queued below. The call comes
        // before the reflective steps so they act on the controller the core holds after
        // pre-execution.
        boolean finishCoreInBackground = core.onPreExecute(appData, settingsController);
        CrashlyticsUncaughtExceptionHandler uncaughtExceptionHandler =
                new PassCrashlyticsUncaughtExceptionHandler(
                        context,
                        null,
                        settingsController,
                        defaultHandler,
                        nativeComponentDeferredProxy);

        // Installing the custom handler after pre-execution makes it the process default over any
        // handler the core set up.
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
        // The core's controller and its crash handler are private, so they are replaced by reflection.
        AnrUtils.setValue(AnrUtils.getValue(core, "controller"), "crashHandler", uncaughtExceptionHandler);
        // 0 is below every android.util.Log priority (VERBOSE is 2), so a minimum-level check lets
        // every message through.
        if (Log.IS_LOG_ENABLE) {
            AnrUtils.setValue(Logger.getLogger(), "logLevel", 0);
        }

        // Queued after the settings load on the same single thread, so it always starts after that
        // load finishes.
        Tasks.call(
                crashlyticsWorkerExecutor,
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        if (finishCoreInBackground) {
                            CrashlyticsController controller = (CrashlyticsController) AnrUtils.getValue(core, "controller");
                            // On API 30 and above, when the controller was found, background
                            // initialization runs through AnrUtils.handleAnr; otherwise it runs
                            // directly.
                            if (controller != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                AnrUtils.handleAnr(context, fileStore, controller, () -> core.doBackgroundInitializationAsync(settingsController));
                            } else {
                                core.doBackgroundInitializationAsync(settingsController);
                            }
                        }
                        return null;
                    }
                });

        try {
            // This depends on the first declared constructor accepting a single CrashlyticsCore;
            // accessibility is forced because that constructor is not public.
            Constructor<?>[] constructors = FirebaseCrashlytics.class.getDeclaredConstructors();
            Constructor<?> constructor = constructors[0];
            constructor.setAccessible(true);
            PassFirebaseCrashlytics instance = PassFirebaseCrashlytics.getInstance();
            instance.setCrashlytics((FirebaseCrashlytics) constructor.newInstance(core));
            instance.setCore(core);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return PassFirebaseCrashlytics.getInstance();
    }

    public void setCrashlytics(FirebaseCrashlytics crashlytics) {
        this.crashlytics = crashlytics;
    }

    public void setCore(CrashlyticsCore core) {
        this.core = core;
    }

    /**
     * Core is set right after crashlytics, so it is non-null here. Custom keys are rebuilt on
     * every call so they match the current user, and the throwable is logged as fatal through the
     * core.
     */
    public void recordException(Throwable throwable) {
        if (crashlytics != null) {
            crashlytics.setCustomKeys(getLogMetadata());
            core.logFatalException(throwable);
        }
    }

    /**
     * With no current user or shared game info, the fields fall back to empty strings and login
     * type 0. When a user exists, this method also sets the Crashlytics user id as a side effect.
     */
    private CustomKeysAndValues getLogMetadata() {

        UserInfo userInfo = UserInfo.currentUser();
        String userId = "";
        int loginType = 0;
        String gameId = "";
        String sdkVersion = "2.3.52";
        String gameVersion = "";
        if (userInfo != null) {
            userId = userInfo.userId;
            loginType = userInfo.type;
            crashlytics.setUserId(userId);
        }
        if (GTSDK.shared != null && GTSDK.shared.gameInfo != null) {
            gameId = GTSDK.shared.gameInfo.gameID;
            gameVersion = GTSDK.shared.gameInfo.gameVersion;
        }

        return new CustomKeysAndValues.Builder()
                .putString("userId", userId)
                .putInt("loginType", loginType)
                .putString("gameId", gameId)
                .putString("sdkVersion", sdkVersion)
                .putString("gameVersion", gameVersion)
                .build();
    }
}
