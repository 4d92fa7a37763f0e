package com.renlara.sdk.data.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonParser;
import com.renlara.sdk.common.util.NetWorkUtils;
import com.renlara.sdk.data.RData;
import com.renlara.sdk.data.RDataConfig;
import com.renlara.sdk.data.bean.RDataEvent;
import com.renlara.sdk.data.tools.DBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.Callable;

import vng.com.gtsdk.SdkTestCase;

/** H1 against the stand-in server (stubs/server/routes/rdata.py). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RDataTest {
    private static final String APP_ID = "rdata-test-" + System.currentTimeMillis();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** Events of that name the stand-in took (received.jsonl). */
    private static long uploaded(String eventName) throws Exception {
        return Files.readAllLines(Paths.get("target/stubs/received.jsonl")).stream()
                .map(line -> JsonParser.parseString(line).getAsJsonObject())
                .filter(r -> "/analysis/upload".equals(r.get("path").getAsString()) && r.get("status").getAsInt() == 200)
                .map(r -> r.getAsJsonObject("json"))
                .filter(e -> e.get("eventName").getAsString().equals(eventName) && APP_ID.equals(e.get("appId").getAsString()))
                .count();
    }

    private static int stored() {
        return DBUtils.getInstance().getEvents(100).size();
    }

    private static void failNextUpload() throws Exception {
        SdkTestCase.stub("/settings", "{\"fail\": {\"rdata.example/analysis/upload\": 1}}");
    }

    @Test
    public void eventsUploadOrWaitInTheDatabase() throws Exception {
        NetWorkUtils.init(app);
        RData data = RData.getDataInstance();
        data.init(app, new RDataConfig(APP_ID, "test"));
        await(() -> data.getHeartEventSwitch() != null);
        assertEquals(60, data.getHeartEventSwitch().getInterval());

        data.event(new RDataEvent("abstract_entergame", Collections.singletonMap("roleId", "r1")));
        await(() -> uploaded("abstract_entergame") == 1);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, jobs.getAllPendingJobs().size());

        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        data.event(new RDataEvent("level_up", Collections.singletonMap("level", 2)));
        assertEquals(1, stored());

        shadowOf(cm).setActiveNetworkInfo(online);
        failNextUpload();
        data.event(new RDataEvent("pay", Collections.singletonMap("amount", "9.99")));
        await(() -> stored() == 2);
        assertEquals(0, uploaded("pay"));

        Robolectric.buildService(HeartBeatJobService.class).create().get().onHandleWork(new Intent());
        await(() -> stored() == 0 && uploaded("level_up") == 1 && uploaded("pay") == 1 && uploaded("heart") == 1);
    }
}
