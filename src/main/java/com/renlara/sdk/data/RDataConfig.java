/*
 * Holds the two RData endpoints as constants and, for each instance, one ChannelInfo built from
 * the given ids; AnalysisInitRequest sends a copy of its map as the init params.
 */
package com.renlara.sdk.data;

import com.renlara.sdk.data.bean.ChannelInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * RData's settings: the server's endpoints and the app's channel fields.
 */
public class RDataConfig {
    public static final String INIT_URL = "https://rdata.example/analysis/init";
    public static final String UPLOAD_URL = "https://rdata.example/analysis/upload";

    private final ChannelInfo channelInfo;

    /**
     * A null id is kept as a null value in the map.
     */
    public RDataConfig(String appId, String channelId) {
        Map<String, Object> info = new HashMap<>();
        info.put("appId", appId);
        info.put("channelId", channelId);
        channelInfo = new ChannelInfo(info);
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }
}
