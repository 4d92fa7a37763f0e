/*
 * RData analytics: init fetches the event switches through the package handler
 * (RequestEventHandler); event hands each event to it, and it uploads, stores or drops the event
 * by its switch. Stored events go up at each heartbeat (HeartBeatJobService).
 */
package com.renlara.sdk.data;

import android.content.Context;

import com.renlara.sdk.common.network.RequestCallBack;
import com.renlara.sdk.common.util.NetWorkUtils;
import com.renlara.sdk.data.bean.EventSwitch;
import com.renlara.sdk.data.bean.RDataEvent;
import com.renlara.sdk.data.factory.RDataFactory;
import com.renlara.sdk.data.handler.RequestEventHandler;
import com.renlara.sdk.data.interfaces.IPackageHandler;
import com.renlara.sdk.data.request.AnalysisDataUploadRequest;
import com.renlara.sdk.data.tools.DBUtils;

import java.util.Map;

public class RData {
    private static final RData dataInstance = new RData();

    private Context context;
    private RDataConfig dataConfig;
    private IPackageHandler packageHandler;
    private EventSwitch heartEventSwitch;

    public static RData getDataInstance() {
        return dataInstance;
    }

    public void init(Context context, RDataConfig config) {
        this.context = context.getApplicationContext();
        this.dataConfig = config;
        packageHandler = new RequestEventHandler();
        packageHandler.init(config);
    }

    public void event(RDataEvent event) {
        if (packageHandler == null) {
            RDataFactory.getLogger().error("RData is not initialised, event dropped: " + event.getEventName());
            return;
        }
        packageHandler.sendPackage(context, event);
    }

    /**
     * The status of the event's switch (see EventSwitch); the latest switch of that name counts.
     * An event with no switch is uploaded.
     */
    public int eventOn(RDataEvent event) {
        int status = EventSwitch.STATUS_UPLOAD;
        for (EventSwitch eventSwitch : RDataFactory.getEventSwitches()) {
            if (eventSwitch.getEventName().equals(event.getEventName())) {
                status = eventSwitch.getStatus();
            }
        }
        return status;
    }

    /** Uploads the stored events; each leaves the database once the server has it. */
    public void uploadCache() {
        if (!NetWorkUtils.isNetworkConnect()) {
            return;
        }
        for (Map.Entry<Long, Map<String, Object>> stored : DBUtils.getInstance().getEvents(50).entrySet()) {
            final long id = stored.getKey();
            Map<String, Object> params = stored.getValue();
            RDataEvent event = new RDataEvent((String) params.get(AnalysisDataUploadRequest.EVENT_NAME), params);
            new AnalysisDataUploadRequest(event).enqueue(new RequestCallBack<Object>() {
                @Override
                public void onSuccess(Object data) {
                    DBUtils.getInstance().deleteEvent(id);
                }

                @Override
                public void onFailure(int code, String message) {
                    RDataFactory.getLogger().error("stored event upload fail: " + code + " " + message);
                }
            });
        }
    }

    public void setHeartEventSwitch(EventSwitch heartEventSwitch) {
        this.heartEventSwitch = heartEventSwitch;
    }

    public EventSwitch getHeartEventSwitch() {
        return heartEventSwitch;
    }

    public RDataConfig getDataConfig() {
        return dataConfig;
    }

    public Context getContext() {
        return context;
    }
}
