package com.renlara.sdk.data.bean;

/**
 * The server's switch for one event: status 0 drops it, 1 only stores it in the local database
 * (sent later with the stored events), 2 uploads it. The "heart" switch's interval (seconds) paces
 * the heartbeat.
 */
public class EventSwitch {
    public static final int STATUS_OFF = 0;
    public static final int STATUS_CACHE = 1;
    public static final int STATUS_UPLOAD = 2;

    private String eventName;
    private int status;
    private int interval;

    public String getEventName() {
        return eventName;
    }

    public int getStatus() {
        return status;
    }

    public int getInterval() {
        return interval;
    }
}
