/*
 * The heartbeat, started when the player enters the game: each run sends the "heart" event (its
 * switch decides whether it goes up), uploads the stored events and, while the heart switch has
 * an interval, runs again after it.
 */
package com.renlara.sdk.data.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.renlara.sdk.data.RData;
import com.renlara.sdk.data.bean.EventSwitch;
import com.renlara.sdk.data.bean.RDataEvent;

import java.util.HashMap;

public class HeartBeatJobService extends JobIntentService {
    private static final int JOB_ID = 1001;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Runnable NEXT = HeartBeatJobService::enqueueWork;

    public static void enqueueWork() {
        Context context = RData.getDataInstance().getContext();
        if (context != null) {
            enqueueWork(context, HeartBeatJobService.class, JOB_ID, new Intent(context, HeartBeatJobService.class));
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        RData data = RData.getDataInstance();
        data.uploadCache();
        EventSwitch heart = data.getHeartEventSwitch();
        if (heart == null) {
            return;
        }
        data.event(new RDataEvent(heart.getEventName(), new HashMap<>()));
        if (heart.getInterval() > 0) {
            HANDLER.removeCallbacks(NEXT);
            HANDLER.postDelayed(NEXT, heart.getInterval() * 1000L);
        }
    }
}
