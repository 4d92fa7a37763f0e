/*
 * Sends analytics events to a server: it first fetches the per-event switches, then decides for
 * each event whether to drop it, upload it or store it in the local database. init posts an
 * AnalysisInitRequest whose result fills the shared switch list in RDataFactory and sets the
 * heartbeat switch on RData; the optional resultCallBack reports that outcome. sendPackage then
 * consults RData.eventOn for every event. Events that cannot be uploaded are kept through
 * DBUtils.insertEvent rather than dropped.
 */
package com.renlara.sdk.data.handler;

import android.content.Context;
import android.util.Log;

import com.renlara.sdk.common.network.RequestCallBack;
import com.renlara.sdk.common.util.JsonUtils;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.common.util.NetWorkUtils;
import com.renlara.sdk.common.util.StringUtils;
import com.renlara.sdk.data.RData;
import com.renlara.sdk.data.RDataConfig;
import com.renlara.sdk.data.bean.ChannelInfo;
import com.renlara.sdk.data.bean.EventSwitch;
import com.renlara.sdk.data.bean.RDataEvent;
import com.renlara.sdk.data.factory.RDataFactory;
import com.renlara.sdk.data.interfaces.IPackageHandler;
import com.renlara.sdk.data.interfaces.IResultCallBack;
import com.renlara.sdk.data.request.AnalysisDataUploadRequest;
import com.renlara.sdk.data.request.AnalysisInitRequest;
import com.renlara.sdk.data.service.HeartBeatJobService;
import com.renlara.sdk.data.tools.DBUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description 处理网络请求重新打包
 */
public class RequestEventHandler implements IPackageHandler {
    /**
     * Optional; set it before init so the init result can be delivered, because a null value just
     * skips the report.
     */
    private IResultCallBack resultCallBack;

    public void setResultCallBack(IResultCallBack resultCallBack) {
        this.resultCallBack = resultCallBack;
    }

    @Override
    public void init(RDataConfig config) {
        //send post the config message
        new AnalysisInitRequest().enqueue(new RequestCallBack<List<EventSwitch>>() {
            @Override
            public void onSuccess(List<EventSwitch> data) {
                // A null or empty list calls neither callback. Every switch is appended to the
                // shared list, and the one named heart is also set on RData; each successful init
                // appends again.
                if (data != null && data.size() > 0) {
                    for (EventSwitch eventSwitch : data) {
                        if (eventSwitch.getEventName().equals("heart")) {
                            Log.i("RData------", JsonUtils.toJson(eventSwitch));
                            RData.getDataInstance().setHeartEventSwitch(eventSwitch);
                        }
                        RDataFactory.getEventSwitches().add(eventSwitch);
                    }
                    if (resultCallBack != null) {
                        resultCallBack.onSuccess();
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                RDataFactory.getLogger().error(StringUtils.formatString("AnalysisInitRequest  request  errorCode：%s,message:%s", code, message));
                if (resultCallBack != null) {
                    resultCallBack.onFail(code, message);
                }
            }
        });

    }


    @Override
    public void sendPackage(Context context) {
        RDataFactory.getLogger().debug("RequestEventHandler init cache");
    }

    @Override
    public void sendPackage(final Context context, final RDataEvent event) {
        if (event == null) {
            return;
        }
        // A result of 0 drops the event entirely, without caching it.
        if (RData.getDataInstance().eventOn(event) == EventSwitch.STATUS_OFF) {
            RDataFactory.getLogger().debug("event -- %s -- is off ", event.getEventName());
            return;
        }

        try {
            // Channel fields are merged only when the event has no appId. Any exception here is
            // logged and the event still goes on to be sent.
            if (event.getEventValue().get("appId") == null) {
                ChannelInfo channelInfo = RData.getDataInstance().getDataConfig().getChannelInfo();
                if (channelInfo != null) {
                    event.getEventValue().putAll(channelInfo.getChannelInfo());
                }
            }
        } catch (Throwable e) {
            LogUtils.w(e.getMessage());
        }

        // Entering the game while online also schedules the heartbeat work.
        if (NetWorkUtils.isNetworkConnect() && event.getEventName().equals("abstract_entergame")) {
            HeartBeatJobService.enqueueWork();
        }

        AnalysisDataUploadRequest dataUploadRequest = new AnalysisDataUploadRequest(event);
        // The params are taken up front so the same map can be stored if the upload fails.
        final Map<String, Object> map = dataUploadRequest.getParams();
        // status 1 means the event is only cached, not reported
        if (NetWorkUtils.isNetworkConnect() && RData.getDataInstance().eventOn(event) != EventSwitch.STATUS_CACHE) {
            dataUploadRequest.enqueue(new RequestCallBack<Object>() {
                @Override
                public void onSuccess(Object data) {
                    RDataFactory.getLogger().info("report success !");
                }

                @Override
                public void onFailure(int code, String message) {
                    // A failed upload falls back to the database, so the event is kept locally.
                    DBUtils.getInstance().insertEvent(map);
                    RDataFactory.getLogger().error(StringUtils.formatString("AnalysisTrackEventTask  request  errorCode：%s,message:%s", code, message));
                }
            });
        } else {
            // Events sent while offline, or marked cache-only, go straight to the database.
            DBUtils.getInstance().insertEvent(map);
        }

    }

    @Override
    public void sendPackage(Context context, ArrayList<RDataEvent> dataEvents) {
        // Iterates a copy, so the loop is not disturbed if the caller's list changes while events
        // are sent; each event follows the single-event rules above.
        ArrayList<RDataEvent> newList = new ArrayList<>(dataEvents);
        for (RDataEvent dataEvent : newList) {
            sendPackage(context, dataEvent);
        }
    }
}
