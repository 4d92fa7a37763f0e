/*
 * Builds the upload body once, at construction, from a copy of the event's values, and points
 * BaseRequest at the upload endpoint.
 */
package com.renlara.sdk.data.request;

import com.google.gson.JsonElement;
import com.renlara.sdk.common.network.BaseRequest;
import com.renlara.sdk.data.RDataConfig;
import com.renlara.sdk.data.bean.RDataEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads one event: its values with its name and the time it happened.
 */
public class AnalysisDataUploadRequest extends BaseRequest<Object> {
    public static final String EVENT_NAME = "eventName";
    public static final String EVENT_TIME = "eventTime";

    private final Map<String, Object> params;

    /**
     * eventName always overwrites any value under that key, but eventTime is set only when
     * missing, so an event that RData.uploadCache rebuilds from stored params holding eventTime
     * keeps that time.
     */
    public AnalysisDataUploadRequest(RDataEvent event) {
        params = new HashMap<>(event.getEventValue());
        params.put(EVENT_NAME, event.getEventName());
        if (!params.containsKey(EVENT_TIME)) {
            params.put(EVENT_TIME, System.currentTimeMillis());
        }
    }

    @Override
    protected String getUrl() {
        return RDataConfig.UPLOAD_URL;
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected Object parse(JsonElement data) {
        return data;
    }
}
