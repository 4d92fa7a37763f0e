/*
 * Exposes the real-time voice chat operations of the PocketTalkAdapter contract by forwarding
 * every call, with the same arguments, to the TalkHelper singleton, which in turn forwards to
 * TalkPlugin.INSTANCE. No state is kept here, and each method looks up the singleton at call time,
 * so the first call of any method creates it. initSDK has to run for plugin events to reach
 * SDKHelper, because only TalkHelper.initSDK registers the event callback. Return codes and
 * booleans come back untouched, with no translation or checking at this layer.
 */
package com.renlara.vietnam_gnoue;

import android.content.Context;

import com.meltevia.integrate.adapter.PocketTalkAdapter;
import com.renlara.vietnam_gnoue.helper.TalkHelper;

/**
 * Holds no fields, so instances are interchangeable; all voice state lives in the TalkHelper and
 * TalkPlugin singletons.
 */
public class PocketJTalk extends PocketTalkAdapter {

    @Override
    public void initSDK(Context context) {
        // Returns nothing, even on failure: TalkHelper.initSDK catches its own errors and only
        // logs them, so a caller cannot tell from here whether voice is ready.
        TalkHelper.getInstance().initSDK(context);
    }

    @Override
    public int unInit() {
        return TalkHelper.getInstance().unInit();
    }

    @Override
    public int joinChannelSingleMode(String strUserID, String strRoomID, int userRole, boolean bCheckRoomExist) {
        // The four arguments pass through unchanged; single and multi mode differ only in which
        // TalkPlugin method finally receives them.
        return TalkHelper.getInstance().joinChannelSingleMode(strUserID, strRoomID, userRole, bCheckRoomExist);
    }

    @Override
    public int joinChannelMultiMode(String strUserID, String strRoomID, int userRole, boolean bCheckRoomExist) {
        return TalkHelper.getInstance().joinChannelMultiMode(strUserID, strRoomID, userRole, bCheckRoomExist);
    }

    @Override
    public int speakToChannel(String strRoomID) {
        return TalkHelper.getInstance().speakToChannel(strRoomID);
    }

    @Override
    public int leaveChannelMultiMode(String strChannelID) {
        return TalkHelper.getInstance().leaveChannelMultiMode(strChannelID);
    }

    @Override
    public int leaveChannelAll() {
        // Leaves every channel in one call, unlike leaveChannelMultiMode, which names a single
        // channel id.
        return TalkHelper.getInstance().leaveChannelAll();
    }

    @Override
    public int setWhiteUserList(String strChannelID, String strWhiteUserList) {
        return TalkHelper.getInstance().setWhiteUserList(strChannelID, strWhiteUserList);
    }

    @Override
    public int getChannelUserList(String strChannelID, int maxCount, boolean notifyMemChange) {
        // maxCount and notifyMemChange are not checked here, so a zero or negative count reaches
        // the plugin as given.
        return TalkHelper.getInstance().getChannelUserList(strChannelID, maxCount, notifyMemChange);
    }

    @Override
    public int setListenOtherVoice(String strUserID, boolean on) {
        return TalkHelper.getInstance().setListenOtherVoice(strUserID, on);
    }

    @Override
    public int kickOtherFromChannel(String pUserID, String pChannelID, int lastTime) {
        return TalkHelper.getInstance().kickOtherFromChannel(pUserID, pChannelID, lastTime);
    }

    @Override
    public int setOutputToSpeaker(boolean bOutputToSpeaker) {
        return TalkHelper.getInstance().setOutputToSpeaker(bOutputToSpeaker);
    }

    @Override
    public void setSpeakerMute(boolean mute) {
        // Setters like this one return nothing, so the plugin's outcome is not visible to the
        // caller; the matching getter reads the state back.
        TalkHelper.getInstance().setSpeakerMute(mute);
    }

    @Override
    public boolean getSpeakerMute() {
        return TalkHelper.getInstance().getSpeakerMute();
    }

    @Override
    public void setMicrophoneMute(boolean mute) {
        TalkHelper.getInstance().setMicrophoneMute(mute);
    }

    @Override
    public boolean getMicrophoneMute() {
        return TalkHelper.getInstance().getMicrophoneMute();
    }

    @Override
    public void setAutoSendStatus(boolean bAutoSend) {
        TalkHelper.getInstance().setAutoSendStatus(bAutoSend);
    }

    @Override
    public void setVolume(int volume) {
        // volume is forwarded without any range check; getVolume returns whatever the plugin then
        // holds.
        TalkHelper.getInstance().setVolume(volume);
    }

    @Override
    public int getVolume() {
        return TalkHelper.getInstance().getVolume();
    }

    @Override
    public int setOtherMicMute(String strUserID, boolean status) {
        return TalkHelper.getInstance().setOtherMicMute(strUserID, status);
    }

    @Override
    public int setOtherSpeakerMute(String strUserID, boolean status) {
        return TalkHelper.getInstance().setOtherSpeakerMute(strUserID, status);
    }

    @Override
    public int setReleaseMicWhenMute(boolean enabled) {
        return TalkHelper.getInstance().setReleaseMicWhenMute(enabled);
    }

    @Override
    public int setExitCommModeWhenHeadsetPlugin(boolean enabled) {
        return TalkHelper.getInstance().setExitCommModeWhenHeadsetPlugin(enabled);
    }

    @Override
    public boolean releaseMicSync() {
        // Unlike most calls here, this one reports its outcome as a boolean rather than an int
        // code.
        return TalkHelper.getInstance().releaseMicSync();
    }

    @Override
    public boolean resumeMicSync() {
        return TalkHelper.getInstance().resumeMicSync();
    }

    @Override
    public void setUseMobileNetworkEnabled(boolean mobileNetworkEnable) {
        TalkHelper.getInstance().setUseMobileNetworkEnabled(mobileNetworkEnable);
    }

    @Override
    public boolean getUseMobileNetworkEnabled() {
        return TalkHelper.getInstance().getUseMobileNetworkEnabled();
    }

    @Override
    public int pauseChannel() {
        return TalkHelper.getInstance().pauseChannel();
    }

    @Override
    public int resumeChannel() {
        return TalkHelper.getInstance().resumeChannel();
    }

    @Override
    public void setVadCallbackEnabled(boolean enabled) {
        TalkHelper.getInstance().setVadCallbackEnabled(enabled);
    }

    @Override
    public int setMicLevelCallback(int maxLevel) {
        // maxLevel goes to the plugin unchecked, as does the value for the far-end level setting
        // below.
        return TalkHelper.getInstance().setMicLevelCallback(maxLevel);
    }

    @Override
    public int setFarendVoiceLevelCallback(int maxLevel) {
        return TalkHelper.getInstance().setFarendVoiceLevelCallback(maxLevel);
    }

    @Override
    public void setRecordingTimeMs(int timeMs) {
        // timeMs is forwarded with no validation, so zero or negative values reach the plugin.
        TalkHelper.getInstance().setRecordingTimeMs(timeMs);
    }

    @Override
    public void setPlayingTimeMs(int timeMs) {
        TalkHelper.getInstance().setPlayingTimeMs(timeMs);
    }
}
