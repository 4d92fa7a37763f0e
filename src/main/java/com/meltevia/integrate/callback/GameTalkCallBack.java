/*
 * The game's answer to the voice calls of MelteViaTalkSDK.
 */
package com.meltevia.integrate.callback;

import com.meltevia.integrate.bean.TalkMemberChange;

/**
 * SDKHelper forwards each of these four calls unchanged from its talkOn methods, and drops them
 * while no talk callback is set.
 */
public interface GameTalkCallBack {
    /**
     * param's type depends on eventType, and it is passed through without checks.
     */
    void onEvent(int eventType, int error, String channelID, Object param);

    void onRequestRestAPI(int requestID, int returnCode, String requestParam, String result);

    void onBroadcast(int broadcastType, String strChannelID, String strUserID, String strParam, String streamName);

    void onMemberChange(String channelID, TalkMemberChange[] arrChanges, boolean bUpdate);
}
