/*
 * The channel's voice talk, which MelteViaTalkSDK hands on.
 */
package com.meltevia.integrate.adapter;

import android.content.Context;

/**
 * SDKMeltevia creates a single instance by reflection, so it needs an accessible no-argument
 * constructor, and that instance is shared by every MelteViaTalkSDK call. The int results go back
 * to the game unchanged, so their meaning is this adapter's own convention.
 */
public abstract class PocketTalkAdapter {

    /**
     * MelteViaTalkSDK.initTalkSDK calls this on every call, so it may run more than once.
     */
    public abstract void initSDK(Context context);

    public abstract int unInit();

    public abstract int joinChannelSingleMode(String strUserID, String strRoomID, int userRole, boolean bCheckRoomExist);

    public abstract int joinChannelMultiMode(String strUserID, String strRoomID, int userRole, boolean bCheckRoomExist);

    public abstract int speakToChannel(String strRoomID);

    public abstract int leaveChannelMultiMode(String strChannelID);

    public abstract int leaveChannelAll();

    public abstract int setWhiteUserList(String strChannelID, String strWhiteUserList);

    public abstract int getChannelUserList(String strChannelID, int maxCount, boolean notifyMemChange);

    public abstract int setListenOtherVoice(String strUserID, boolean on);

    public abstract int kickOtherFromChannel(String pUserID, String pChannelID, int lastTime);

    public abstract int setOutputToSpeaker(boolean bOutputToSpeaker);

    /**
     * Nothing above the adapter caches mute state, so getSpeakerMute must report what this setter
     * stored. The microphone pair below works the same way.
     */
    public abstract void setSpeakerMute(boolean mute);

    public abstract boolean getSpeakerMute();

    public abstract void setMicrophoneMute(boolean mute);

    public abstract boolean getMicrophoneMute();

    public abstract void setAutoSendStatus(boolean bAutoSend);

    /**
     * The volume arrives with no range check; getVolume must answer from the adapter's own state.
     */
    public abstract void setVolume(int volume);

    public abstract int getVolume();

    public abstract int setOtherMicMute(String strUserID, boolean status);

    public abstract int setOtherSpeakerMute(String strUserID, boolean status);

    public abstract int setReleaseMicWhenMute(boolean enabled);

    public abstract int setExitCommModeWhenHeadsetPlugin(boolean enabled);

    /**
     * The boolean results of the sync mic calls go straight back to the game.
     */
    public abstract boolean releaseMicSync();

    public abstract boolean resumeMicSync();

    public abstract void setUseMobileNetworkEnabled(boolean mobileNetworkEnable);

    public abstract boolean getUseMobileNetworkEnabled();

    public abstract int pauseChannel();

    public abstract int resumeChannel();

    public abstract void setVadCallbackEnabled(boolean enabled);

    /**
     * Level limits arrive exactly as the game passed them.
     */
    public abstract int setMicLevelCallback(int maxLevel);

    public abstract int setFarendVoiceLevelCallback(int maxLevel);

    /**
     * Both time setters get milliseconds as given, with no check.
     */
    public abstract void setRecordingTimeMs(int timeMs);

    public abstract void setPlayingTimeMs(int timeMs);
}
