/*
 * Posts the app's channel fields to the init endpoint and turns the reply into a list of
 * EventSwitch.
 */
package com.renlara.sdk.data.request;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.renlara.sdk.common.network.BaseRequest;
import com.renlara.sdk.data.RData;
import com.renlara.sdk.data.RDataConfig;
import com.renlara.sdk.data.bean.EventSwitch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the RData server for the app's event switches.
 */
public class AnalysisInitRequest extends BaseRequest<List<EventSwitch>> {
    @Override
    protected String getUrl() {
        return RDataConfig.INIT_URL;
    }

    @Override
    public Map<String, Object> getParams() {
        // RData.init must have run: before it, getDataConfig is null and this throws. Returns a
        // fresh copy of the channel map.
        return new HashMap<>(RData.getDataInstance().getDataConfig().getChannelInfo().getChannelInfo());
    }

    @Override
    protected List<EventSwitch> parse(JsonElement data) {
        // The TypeToken keeps the list's element type for Gson.
        return GSON.fromJson(data, new TypeToken<List<EventSwitch>>() {}.getType());
    }
}
