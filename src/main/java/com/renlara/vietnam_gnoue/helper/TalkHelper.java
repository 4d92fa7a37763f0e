/*
 * Connects the real-time voice plugin TalkPlugin to the integration layer. initSDK reads the app
 * key, secret and server zone from SDKMeltevia's configuration and starts TalkPlugin.INSTANCE. It
 * also registers a TalkCallBack whose four methods relay every plugin event to the matching
 * SDKHelper talk method. All other public methods forward straight to TalkPlugin.INSTANCE and
 * return its result unchanged. The only conversion is transform, which copies RoadMemberChange
 * entries into TalkMemberChange objects for member-change events.
 */
package com.renlara.vietnam_gnoue.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meltevia.integrate.api.SDKMeltevia;
import com.meltevia.integrate.bean.SDKConfigData;
import com.meltevia.integrate.bean.TalkMemberChange;
import com.meltevia.integrate.helper.SDKHelper;
import com.renlara.plugin.talk.bean.RoadMemberChange;
import com.renlara.plugin.talk.interfaces.TalkCallBack;
import com.renlara.plugin.talk.youme.TalkPlugin;

public class TalkHelper {
    /**
     * Keys looked up in the SDKConfigData returned by getSDKParams; the zone value must parse as
     * an int.
     */
    private static final String TALK_APP_KEY = "talkAppKey";
    private static final String TALK_APP_SECRET = "talkAppSecret";
    private static final String TALK_SERVER_ZONE = "talkServerZone";

    private static TalkHelper instance;

    /**
     * Creates the instance on first use and returns the same one afterwards; it holds no fields,
     * so all voice state lives in TalkPlugin.INSTANCE.
     */
    public static TalkHelper getInstance() {
        if (instance == null) {
            synchronized (TalkHelper.class) {
                instance = new TalkHelper();
            }
        }
        return instance;
    }

    public void initSDK(Context context) {
        try {
            // Everything below runs inside one try, so a failure while reading config, parsing the
            // zone or starting the plugin is logged and swallowed; the caller gets no return value
            // either way.
            SDKConfigData sdkParams = SDKMeltevia.getInstance().getSDKParams();

            String talkAppKey = sdkParams.getValue(TALK_APP_KEY);
            String talkAppSecret = sdkParams.getValue(TALK_APP_SECRET);

            // Key and secret are both required. If either is null or empty, the plugin is never
            // started and no callback is registered, so later calls reach TalkPlugin.INSTANCE
            // without its initSDK having run.
            if (TextUtils.isEmpty(talkAppKey) || TextUtils.isEmpty(talkAppSecret)) {
                Log.e("Road7", "未配置 游密 appKey 或 appSecret ！");
                return;
            }
            // Read only after key and secret pass; a missing or non-numeric zone, such as "abc",
            // makes Integer.parseInt throw NumberFormatException, which the catch below logs.
            int talkServerZone = Integer.parseInt(sdkParams.getValue(TALK_SERVER_ZONE));

            TalkPlugin.INSTANCE.initSDK(context, talkAppKey, talkAppSecret, talkServerZone, "",  new TalkCallBack() {
                @Override
                public void onEvent(int eventType, int error, String channelID, Object param) {
                    // Events are relayed unchanged, including the raw param object, so the
                    // SDKHelper side has to interpret eventType itself.
                    SDKHelper.talkOnEvent(eventType, error, channelID, param);
                }

                @Override
                public void onRequestRestAPI(int requestID, int returnCode, String requestParam, String result) {
                    SDKHelper.talkOnRequestRestAPI(requestID, returnCode, requestParam, result);
                }

                @Override
                public void onMemberChange(String channelID, RoadMemberChange[] changes, boolean isUpdate) {
                    // Entries are copied into the integration layer's TalkMemberChange type before
                    // relaying; the boolean passes through as is.
                    SDKHelper.talkOnMemberChange(channelID, transform(changes), isUpdate);
                }

                @Override
                public void onBroadcast(int broadcastType, String strChannelID, String strUserID, String strParam, String streamName) {
                    SDKHelper.talkOnBroadcast(broadcastType, strChannelID, strUserID, strParam, streamName);
                }
            });
        } catch (Exception e) {
            Log.e("Road7", "游密实时语音初始化失败:" + e.getMessage());
        }
    }

    public int unInit() {
        // Like every method below, this only forwards to TalkPlugin.INSTANCE; return codes come
        // back untranslated, and no method checks whether initSDK succeeded.
        return TalkPlugin.INSTANCE.unInit();
    }

    public int joinChannelSingleMode(String strUserID, String strRoomID, int userRole, boolean bCheckRoomExist) {
        return TalkPlugin.INSTANCE.joinChannelSingleMode(strUserID, strRoomID, userRole, bCheckRoomExist);
    }

    public int joinChannelMultiMode(String strUserID, String strRoomID, int userRole, boolean bCheckRoomExist) {
        return TalkPlugin.INSTANCE.joinChannelMultiMode(strUserID, strRoomID, userRole, bCheckRoomExist);
    }

    public int speakToChannel(String strRoomID) {
        return TalkPlugin.INSTANCE.speakToChannel(strRoomID);
    }

    public int leaveChannelMultiMode(String strChannelID) {
        return TalkPlugin.INSTANCE.leaveChannelMultiMode(strChannelID);
    }

    public int leaveChannelAll() {
        return TalkPlugin.INSTANCE.leaveChannelAll();
    }

    public int setWhiteUserList(String strChannelID, String strWhiteUserList) {
        return TalkPlugin.INSTANCE.setWhiteUserList(strChannelID, strWhiteUserList);
    }

    public int getChannelUserList(String strChannelID, int maxCount, boolean notifyMemChange) {
        // maxCount and notifyMemChange are forwarded as given; no bounds are applied here.
        return TalkPlugin.INSTANCE.getChannelUserList(strChannelID, maxCount, notifyMemChange);
    }

    public int setListenOtherVoice(String strUserID, boolean on) {
        return TalkPlugin.INSTANCE.setListenOtherVoice(strUserID, on);
    }

    public int kickOtherFromChannel(String pUserID, String pChannelID, int lastTime) {
        // lastTime is forwarded unchanged; this layer does not interpret it.
        return TalkPlugin.INSTANCE.kickOtherFromChannel(pUserID, pChannelID, lastTime);
    }

    public int setOutputToSpeaker(boolean bOutputToSpeaker) {
        return TalkPlugin.INSTANCE.setOutputToSpeaker(bOutputToSpeaker);
    }

    public void setSpeakerMute(boolean mute) {
        TalkPlugin.INSTANCE.setSpeakerMute(mute);
    }

    public boolean getSpeakerMute() {
        return TalkPlugin.INSTANCE.getSpeakerMute();
    }

    public void setMicrophoneMute(boolean mute) {
        TalkPlugin.INSTANCE.setMicrophoneMute(mute);
    }

    public boolean getMicrophoneMute() {
        return TalkPlugin.INSTANCE.getMicrophoneMute();
    }

    public void setAutoSendStatus(boolean bAutoSend) {
        TalkPlugin.INSTANCE.setAutoSendStatus(bAutoSend);
    }

    public void setVolume(int volume) {
        TalkPlugin.INSTANCE.setVolume(volume);
    }

    public int getVolume() {
        return TalkPlugin.INSTANCE.getVolume();
    }

    public int setOtherMicMute(String strUserID, boolean status) {
        return TalkPlugin.INSTANCE.setOtherMicMute(strUserID, status);
    }

    public int setOtherSpeakerMute(String strUserID, boolean status) {
        return TalkPlugin.INSTANCE.setOtherSpeakerMute(strUserID, status);
    }

    public int setReleaseMicWhenMute(boolean enabled) {
        return TalkPlugin.INSTANCE.setReleaseMicWhenMute(enabled);
    }

    public int setExitCommModeWhenHeadsetPlugin(boolean enabled) {
        return TalkPlugin.INSTANCE.setExitCommModeWhenHeadsetPlugin(enabled);
    }

    public boolean releaseMicSync() {
        return TalkPlugin.INSTANCE.releaseMicSync();
    }

    public boolean resumeMicSync() {
        return TalkPlugin.INSTANCE.resumeMicSync();
    }

    public void setUseMobileNetworkEnabled(boolean mobileNetworkEnable) {
        TalkPlugin.INSTANCE.setUseMobileNetworkEnabled(mobileNetworkEnable);
    }

    public boolean getUseMobileNetworkEnabled() {
        return TalkPlugin.INSTANCE.getUseMobileNetworkEnabled();
    }

    public int pauseChannel() {
        return TalkPlugin.INSTANCE.pauseChannel();
    }

    public int resumeChannel() {
        return TalkPlugin.INSTANCE.resumeChannel();
    }

    public void setVadCallbackEnabled(boolean enabled) {
        TalkPlugin.INSTANCE.setVadCallbackEnabled(enabled);
    }

    public int setMicLevelCallback(int maxLevel) {
        return TalkPlugin.INSTANCE.setMicLevelCallback(maxLevel);
    }

    public int setFarendVoiceLevelCallback(int maxLevel) {
        return TalkPlugin.INSTANCE.setFarendVoiceLevelCallback(maxLevel);
    }

    public void setRecordingTimeMs(int timeMs) {
        TalkPlugin.INSTANCE.setRecordingTimeMs(timeMs);
    }

    public void setPlayingTimeMs(int timeMs) {
        TalkPlugin.INSTANCE.setPlayingTimeMs(timeMs);
    }

    /**
     * Builds an array of the same length and order as changes, copying only the user id and join
     * flag. For example, two entries, the first joining and the second leaving, become two
     * TalkMemberChange objects with isJoin true then false. An empty array gives an empty array.
     */
    private TalkMemberChange[]  transform(RoadMemberChange[] changes){
        TalkMemberChange[] memberChanges =  new TalkMemberChange[changes.length];
        for (int i = 0; i < changes.length; i++) {
            TalkMemberChange memberChange = new TalkMemberChange();
            memberChange.userID = changes[i].getUserID();
            memberChange.isJoin = changes[i].isJoin();
            memberChanges[i] = memberChange;
        }
        return memberChanges;
    }
}
