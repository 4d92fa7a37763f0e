package com.renlara.sdk.data.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * One analytics event: its name and its values (mutable: channel fields are merged in).
 */
public class RDataEvent {
    private final String eventName;
    private final Map<String, Object> eventValue;

    public RDataEvent(String eventName, Map<String, Object> eventValue) {
        this.eventName = eventName;
        this.eventValue = new HashMap<>(eventValue);
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, Object> getEventValue() {
        return eventValue;
    }
}
