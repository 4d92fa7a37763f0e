package com.renlara.sdk.data.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The app and channel fields every event carries (merged into events that have no appId).
 */
public class ChannelInfo {
    private final Map<String, Object> channelInfo;

    public ChannelInfo(Map<String, Object> channelInfo) {
        this.channelInfo = new HashMap<>(channelInfo);
    }

    public Map<String, Object> getChannelInfo() {
        return channelInfo;
    }
}
