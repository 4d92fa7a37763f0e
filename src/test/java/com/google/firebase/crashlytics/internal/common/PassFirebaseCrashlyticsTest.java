package com.google.firebase.crashlytics.internal.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;

import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PassFirebaseCrashlyticsTest {
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        FirebaseApp.clearInstancesForTest();
    }

    private static <T> T await(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            ShadowLooper.idleMainLooper();
            T value = condition.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void initStartsReporterFromFetchedTemplateAndReportsCarryUserKeys() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An ANR the system recorded in an earlier run.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).addApplicationExitInfo(
                ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                        .setReason(ApplicationExitInfo.REASON_ANR).setTimestamp(1000).setDescription("anr").build());

        // A fresh start, as in a new process: no SDK, no Firebase app, no handler from an earlier test.
        GTSDK.shared = null;
        FirebaseApp.clearInstancesForTest();
        Thread.setDefaultUncaughtExceptionHandler(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GTSDK.INIT(activity, new ArrayList<>(), new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
        FirebaseApp pass = await(() -> FirebaseApp.getApps(app).stream()
                .filter(a -> a.getName().equals("PASSSDK")).findFirst().orElse(null));
        // the values of the Remote Config template the stand-in serves (stubs/server/remote-config.json)
        assertEquals("1:210987654321:android:fedcba9876543210", pass.getOptions().getApplicationId());
        assertEquals("pass-stand-in", pass.getOptions().getProjectId());
        assertEquals("AIzaSyB11111111111111111111111111111111", pass.getOptions().getApiKey());
        assertEquals(600000, Utils.loadInt("pass_extendLocalPushTime"));

        UserInfo user = new UserInfo();
        user.userId = "user-42";
        user.type = 3;
        user.save();
        PassFirebaseCrashlytics.getInstance().recordException(new IllegalStateException("recorded"));
        Thread thread = new Thread(() -> {
            throw new IllegalArgumentException("uncaught");
        }, "game-thread");
        thread.start();
        thread.join();

        File reports = new File(app.getFilesDir(), ".com.google.firebase.crashlytics.pass.files.v1/reports");
        File[] files = await(() -> {
            File[] list = reports.listFiles();
            return list != null && list.length == 3 ? list : null;
        });
        Map<String, String> found = new TreeMap<>();
        for (File file : files) {
            JSONObject report = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            String stackTrace = report.getString("stackTrace");
            found.put(stackTrace.split("\n")[0].trim(),
                    report.getString("type") + " " + report.getJSONObject("customKeys") + " " + report.optString("userId"));
            assertEquals("demo-game", report.getString("versionCode"));
        }
        String keys = "{\"userId\":\"user-42\",\"loginType\":\"3\",\"gameId\":\"demo-game\",\"sdkVersion\":\"2.3.52\","
                + "\"gameVersion\":\"" + GTSDK.shared.gameInfo.gameVersion + "\"} user-42";
        assertTrue(found.get("anr").startsWith("anr "));
        assertEquals("fatal " + keys, found.get("java.lang.IllegalStateException: recorded"));
        assertEquals("fatal " + keys, found.get("java.lang.IllegalArgumentException: uncaught"));
    }
}
