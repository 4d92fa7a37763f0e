package com.renlara.plugin.talk.interfaces;

import com.renlara.plugin.talk.bean.RoadMemberChange;

/**
 * Events of the voice session, as TalkPlugin reports them (event codes of the voice engine).
 */
public interface TalkCallBack {
    void onEvent(int eventType, int error, String channelID, Object param);

    void onRequestRestAPI(int requestID, int returnCode, String requestParam, String result);

    void onMemberChange(String channelID, RoadMemberChange[] changes, boolean isUpdate);

    void onBroadcast(int broadcastType, String strChannelID, String strUserID, String strParam, String streamName);
}
