/*
 * The voice talk the game calls: initTalkSDK keeps the game's callback for SDKHelper, and every
 * call is handed on to the channel's talk adapter (see SDKMeltevia), answering what it answers.
 */
package com.meltevia.integrate;

import android.app.Activity;

import com.meltevia.integrate.adapter.PocketTalkAdapter;
import com.meltevia.integrate.api.SDKMeltevia;
import com.meltevia.integrate.callback.GameTalkCallBack;
import com.meltevia.integrate.helper.SDKHelper;

/**
 * The class keeps no state. Each call fetches the talk adapter anew, and the int codes come back
 * exactly as the adapter returns them, with no check or mapping here. Something must first run
 * SDKMeltevia.init, for example initTalkSDK; until then getTalkAdapter returns null and every
 * forward throws NullPointerException.
 */
public class MelteViaTalkSDK {

    /**
     * Unlike MelteviaSDK.sdk, this does not call init. It only reads the adapter that init
     * created.
     */
    private static PocketTalkAdapter talk() {
        return SDKMeltevia.getInstance().getTalkAdapter();
    }

    /**
     * The callback is stored before the adapter starts, so it is already in place for anything
     * initSDK reports. init loads the config only once, but calling this again still calls the
     * adapter's initSDK again.
     */
    public static void initTalkSDK(Activity activity, GameTalkCallBack callBack) {
        SDKHelper.talkCallBack = callBack;
        SDKMeltevia.getInstance().init(activity);
        talk().initSDK(activity);
    }

    /**
     * talkCallBack is not cleared here; it keeps the last callback given to initTalkSDK.
     */
    public static int unInit() {
        return talk().unInit();
    }

    /**
     * All arguments are forwarded unchanged; room checks are left to the adapter.
     */
    public static int joinChannelSingleMode(String strUserID, String strRoomID, int userRole, boolean bCheckRoomExist) {
        return talk().joinChannelSingleMode(strUserID, strRoomID, userRole, bCheckRoomExist);
    }

    /**
     * This has the same forwarding as the single-mode join, but goes to the multi-mode call.
     */
    public static int joinChannelMultiMode(String strUserID, String strRoomID, int userRole, boolean bCheckRoomExist) {
        return talk().joinChannelMultiMode(strUserID, strRoomID, userRole, bCheckRoomExist);
    }

    public static int speakToChannel(String strRoomID) {
        return talk().speakToChannel(strRoomID);
    }

    /**
     * Leaves one channel by id; leaveChannelAll below leaves every channel.
     */
    public static int leaveChannelMultiMode(String strChannelID) {
        return talk().leaveChannelMultiMode(strChannelID);
    }

    public static int leaveChannelAll() {
        return talk().leaveChannelAll();
    }

    public static int setWhiteUserList(String strChannelID, String strWhiteUserList) {
        return talk().setWhiteUserList(strChannelID, strWhiteUserList);
    }

    /**
     * maxCount and notifyMemChange are passed through with no range check here.
     */
    public static int getChannelUserList(String strChannelID, int maxCount, boolean notifyMemChange) {
        return talk().getChannelUserList(strChannelID, maxCount, notifyMemChange);
    }

    public static int setListenOtherVoice(String strUserID, boolean on) {
        return talk().setListenOtherVoice(strUserID, on);
    }

    /**
     * lastTime is forwarded as given; its unit is the adapter's.
     */
    public static int kickOtherFromChannel(String pUserID, String pChannelID, int lastTime) {
        return talk().kickOtherFromChannel(pUserID, pChannelID, lastTime);
    }

    public static int setOutputToSpeaker(boolean bOutputToSpeaker) {
        return talk().setOutputToSpeaker(bOutputToSpeaker);
    }

    public static void setSpeakerMute(boolean mute) {
        talk().setSpeakerMute(mute);
    }

    /**
     * This reads the adapter each time; no mute state is cached here, so it reflects whatever the
     * adapter holds.
     */
    public static boolean getSpeakerMute() {
        return talk().getSpeakerMute();
    }

    public static void setMicrophoneMute(boolean mute) {
        talk().setMicrophoneMute(mute);
    }

    public static boolean getMicrophoneMute() {
        return talk().getMicrophoneMute();
    }

    public static void setAutoSendStatus(boolean bAutoSend) {
        talk().setAutoSendStatus(bAutoSend);
    }

    /**
     * No range check here; the value reaches the adapter as given.
     */
    public static void setVolume(int volume) {
        talk().setVolume(volume);
    }

    public static int getVolume() {
        return talk().getVolume();
    }

    public static int setOtherMicMute(String strUserID, boolean status) {
        return talk().setOtherMicMute(strUserID, status);
    }

    public static int setOtherSpeakerMute(String strUserID, boolean status) {
        return talk().setOtherSpeakerMute(strUserID, status);
    }

    public static int setReleaseMicWhenMute(boolean enabled) {
        return talk().setReleaseMicWhenMute(enabled);
    }

    public static int setExitCommModeWhenHeadsetPlugin(boolean enabled) {
        return talk().setExitCommModeWhenHeadsetPlugin(enabled);
    }

    /**
     * The boolean result is the adapter's own answer, returned unchanged.
     */
    public static boolean releaseMicSync() {
        return talk().releaseMicSync();
    }

    public static boolean resumeMicSync() {
        return talk().resumeMicSync();
    }

    public static void setUseMobileNetworkEnabled(boolean mobileNetworkEnable) {
        talk().setUseMobileNetworkEnabled(mobileNetworkEnable);
    }

    public static boolean getUseMobileNetworkEnabled() {
        return talk().getUseMobileNetworkEnabled();
    }

    public static int pauseChannel() {
        return talk().pauseChannel();
    }

    public static int resumeChannel() {
        return talk().resumeChannel();
    }

    public static void setVadCallbackEnabled(boolean enabled) {
        talk().setVadCallbackEnabled(enabled);
    }

    /**
     * maxLevel is forwarded unchanged, as is the far-end level in the next method.
     */
    public static int setMicLevelCallback(int maxLevel) {
        return talk().setMicLevelCallback(maxLevel);
    }

    public static int setFarendVoiceLevelCallback(int maxLevel) {
        return talk().setFarendVoiceLevelCallback(maxLevel);
    }

    /**
     * Recording and playing times go through as given, in milliseconds.
     */
    public static void setRecordingTimeMs(int timeMs) {
        talk().setRecordingTimeMs(timeMs);
    }

    public static void setPlayingTimeMs(int timeMs) {
        talk().setPlayingTimeMs(timeMs);
    }
}
