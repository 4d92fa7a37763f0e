/*
 * The channel's voice plugin: one voice session on the YouMe engine. It keeps the session's state
 * (initialised, rooms joined, paused, rooms without member-change notices, microphone, speaker,
 * volume, mobile network), checks each call against it, drives the engine and relays the engine's
 * events to the TalkCallBack given at init, updating its state first. Settings the engine has no
 * call for (output to speaker, mic release, headset, listening to others, VAD, levels, timings)
 * are answered after their checks but not kept.
 */
package com.renlara.plugin.talk.youme;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.renlara.plugin.talk.bean.RoadMemberChange;
import com.renlara.plugin.talk.interfaces.TalkCallBack;
import com.youme.voiceengine.VoiceEngine;

import java.util.HashSet;
import java.util.Set;

/**
 * An enum with a single constant, so the whole app shares one session and its state. The engine
 * listener updates the same fields the public calls read, so the state follows the engine's
 * answers rather than the requests.
 */
public enum TalkPlugin {
    INSTANCE;

    /**
     * Return codes of the public calls. ERROR_NETWORK is never returned; it only appears as the
     * error of the join-failed event that join posts itself.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR_INVALID_PARAM = -2;
    public static final int ERROR_WRONG_STATE = -3;
    public static final int ERROR_NOT_INIT = -4;
    public static final int ERROR_NOT_IN_CHANNEL = -6;
    public static final int ERROR_NETWORK = -100;

    public static final int ROLE_FREE_TALKER = 1;
    public static final int ROLE_LISTENER = 3;
    public static final int ROLE_HOST = 5;

    private static final String TAG = "TalkPlugin";

    /**
     * Posts to the main thread, so a join refused for mobile data reaches the callback only after
     * join has returned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    /**
     * Non-null from initSDK until unInit or a failed init, and it is what blocks a second initSDK.
     * initialised turns true only on the engine's init-ok event.
     */
    private VoiceEngine engine;
    private TalkCallBack callBack;
    private boolean initialised;
    /**
     * Records the mode of the last join request that got past its checks. unInit resets it.
     */
    private boolean multiMode;
    /**
     * Set by pauseChannel; cleared by resumeChannel, unInit and the leave-all event.
     */
    private boolean paused;
    /** Joined rooms; joining holds those asked for but not answered. */
    private final Set<String> rooms = new HashSet<>();
    private final Set<String> joining = new HashSet<>();
    /**
     * Rooms whose update notices the game declined through getChannelUserList. The listener drops
     * update notices for these rooms, but live changes still pass.
     */
    private final Set<String> noMemberNotify = new HashSet<>();

    private boolean micMute;
    private boolean speakerMute;
    private boolean autoSendStatus;
    /**
     * True by default, so joins may use mobile data. When false, join refuses while the active
     * network is mobile.
     */
    private boolean useMobileNetwork = true;
    /**
     * setVolume keeps this between 0 and 100. It is only stored and returned.
     */
    private int volume = 100;

    /**
     * Only the first call takes effect until unInit or a failed init. The call returns before the
     * engine answers, so the session counts as initialised only once EVENT_INIT_OK arrives through
     * listener.
     */
    public void initSDK(Context context, String appKey, String appSecret, int serverZone, String extServerRegion, TalkCallBack callBack) {
        if (engine != null) {
            Log.w(TAG, "initSDK: already initialised");
            return;
        }
        // Keeps the application context rather than the given one, so the session does not hold on
        // to an Activity.
        this.context = context.getApplicationContext();
        this.callBack = callBack;
        engine = new VoiceEngine();
        engine.init(appKey, appSecret, serverZone, extServerRegion, listener);
    }

    /**
     * Refused until init has succeeded. Otherwise it stops the engine and resets the session
     * state, but leaves callBack and the settings (mute flags, auto status, volume, mobile
     * network) as they were.
     */
    public int unInit() {
        if (!initialised) {
            return ERROR_NOT_INIT;
        }
        engine.unInit();
        engine = null;
        initialised = false;
        multiMode = false;
        paused = false;
        rooms.clear();
        joining.clear();
        noMemberNotify.clear();
        return SUCCESS;
    }

    public int joinChannelSingleMode(String strUserID, String strRoomID, int userRole, boolean bCheckRoomExist) {
        // Refuses while any room is joined or pending. Before init it falls through to join, which
        // answers ERROR_NOT_INIT.
        if (initialised && (!rooms.isEmpty() || !joining.isEmpty())) {
            return ERROR_WRONG_STATE;
        }
        return join(strUserID, strRoomID, bCheckRoomExist, false);
    }

    public int joinChannelMultiMode(String strUserID, String strRoomID, int userRole, boolean bCheckRoomExist) {
        // && binds tighter than ||, so this refuses when a single-mode session holds a room, or
        // when this room is already joined or pending. For example, in multi mode with rooms {a},
        // joining b proceeds and joining a again is refused.
        if (initialised && (!multiMode && !rooms.isEmpty() || rooms.contains(strRoomID) || joining.contains(strRoomID))) {
            return ERROR_WRONG_STATE;
        }
        return join(strUserID, strRoomID, bCheckRoomExist, true);
    }

    /**
     * Shared by both modes. It checks init and arguments, and on success only records the room as
     * pending; the room moves to rooms, or just leaves joining, when the engine's join event
     * arrives.
     */
    private int join(String userId, String roomId, boolean checkRoomExist, boolean multi) {
        if (!initialised) {
            return ERROR_NOT_INIT;
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(roomId)) {
            return ERROR_INVALID_PARAM;
        }
        // The room is not added to joining here, so nothing waits for an engine answer about it.
        if (!useMobileNetwork && onMobileNetwork()) {
            // Refused like a failed join, so the game hears it as one.
            handler.post(() -> callBack.onEvent(VoiceEngine.EVENT_JOIN_FAILED, ERROR_NETWORK, roomId, userId));
            // SUCCESS although the join was refused. The posted event goes straight to callBack,
            // not through listener, so no state changes; its param is the user id.
            return SUCCESS;
        }
        // Set before the engine answers, so a join that later fails still leaves the mode of this
        // request.
        multiMode = multi;
        joining.add(roomId);
        engine.joinChannel(userId, roomId, checkRoomExist);
        return SUCCESS;
    }

    private boolean onMobileNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only when an active network exists and is of mobile type. A missing connectivity
        // service or no active network counts as not mobile, so the join proceeds.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public int speakToChannel(String strRoomID) {
        // Only reports whether the room is joined; no engine call is made.
        return checkChannel(strRoomID);
    }

    /**
     * The room leaves rooms only when EVENT_LEAVED_ONE arrives, not here. A room still pending is
     * refused with ERROR_NOT_IN_CHANNEL.
     */
    public int leaveChannelMultiMode(String strChannelID) {
        int state = checkChannel(strChannelID);
        if (state == SUCCESS) {
            engine.leaveChannel(strChannelID);
        }
        return state;
    }

    /**
     * Needs init but not a joined room. Rooms are cleared and paused is reset only when
     * EVENT_LEAVED_ALL arrives.
     */
    public int leaveChannelAll() {
        if (!initialised) {
            return ERROR_NOT_INIT;
        }
        engine.leaveAll();
        return SUCCESS;
    }

    public int setWhiteUserList(String strChannelID, String strWhiteUserList) {
        int state = checkChannel(strChannelID);
        if (state == SUCCESS) {
            engine.setWhiteUserList(strChannelID, strWhiteUserList);
        }
        return state;
    }

    /**
     * The room must be joined and maxCount at least 1. The notify choice is recorded before the
     * request and stays in force for later update notices in this room until the next call changes
     * it.
     */
    public int getChannelUserList(String strChannelID, int maxCount, boolean notifyMemChange) {
        int state = checkChannel(strChannelID);
        if (state != SUCCESS) {
            return state;
        }
        if (maxCount <= 0) {
            return ERROR_INVALID_PARAM;
        }
        if (notifyMemChange) {
            noMemberNotify.remove(strChannelID);
        } else {
            noMemberNotify.add(strChannelID);
        }
        engine.memberList(strChannelID, maxCount);
        return SUCCESS;
    }

    public int setListenOtherVoice(String strUserID, boolean on) {
        // Answers with the any-room check alone; nothing is stored.
        return checkInAnyChannel();
    }

    public int kickOtherFromChannel(String pUserID, String pChannelID, int lastTime) {
        int state = checkChannel(pChannelID);
        if (state == SUCCESS) {
            engine.kick(pUserID, pChannelID);
        }
        return state;
    }

    /**
     * Answers SUCCESS in every state, even before init.
     */
    public int setOutputToSpeaker(boolean bOutputToSpeaker) {
        return SUCCESS;
    }

    /**
     * Only a real change is kept, and it is announced to the rooms when auto status is on. Setting
     * the same value twice sends nothing.
     */
    public void setSpeakerMute(boolean mute) {
        if (speakerMute != mute) {
            speakerMute = mute;
            sendStatus(mute ? VoiceEngine.EVENT_OTHERS_SPEAKER_OFF : VoiceEngine.EVENT_OTHERS_SPEAKER_ON);
        }
    }

    public boolean getSpeakerMute() {
        return speakerMute;
    }

    /**
     * Works like setSpeakerMute, using the microphone events.
     */
    public void setMicrophoneMute(boolean mute) {
        if (micMute != mute) {
            micMute = mute;
            sendStatus(mute ? VoiceEngine.EVENT_OTHERS_MIC_OFF : VoiceEngine.EVENT_OTHERS_MIC_ON);
        }
    }

    public boolean getMicrophoneMute() {
        return micMute;
    }

    /**
     * Affects only later mute changes. Turning it on does not send the current mute states.
     */
    public void setAutoSendStatus(boolean bAutoSend) {
        autoSendStatus = bAutoSend;
    }

    /**
     * Skipped when auto status is off or no engine exists. It does not check initialised or joined
     * rooms.
     */
    private void sendStatus(int event) {
        if (autoSendStatus && engine != null) {
            engine.sendToRooms(event);
        }
    }

    public void setVolume(int volume) {
        // Clamps: 150 becomes 100, and -5 becomes 0.
        this.volume = Math.max(0, Math.min(100, volume));
    }

    public int getVolume() {
        return volume;
    }

    public int setOtherMicMute(String strUserID, boolean status) {
        // status true sends that user the mic-off control event, false the mic-on one.
        return controlOther(strUserID, status ? VoiceEngine.EVENT_MIC_CTR_OFF : VoiceEngine.EVENT_MIC_CTR_ON);
    }

    public int setOtherSpeakerMute(String strUserID, boolean status) {
        return controlOther(strUserID, status ? VoiceEngine.EVENT_SPEAKER_CTR_OFF : VoiceEngine.EVENT_SPEAKER_CTR_ON);
    }

    /**
     * Needs any joined room, not a particular one. A false answer from the engine's sendToUser is
     * reported as ERROR_INVALID_PARAM.
     */
    private int controlOther(String userId, int event) {
        int state = checkInAnyChannel();
        if (state != SUCCESS) {
            return state;
        }
        return engine.sendToUser(userId, event) ? SUCCESS : ERROR_INVALID_PARAM;
    }

    public int setReleaseMicWhenMute(boolean enabled) {
        return SUCCESS;
    }

    public int setExitCommModeWhenHeadsetPlugin(boolean enabled) {
        return SUCCESS;
    }

    public boolean releaseMicSync() {
        // Reports initialised; the microphone is not touched, and the same holds for
        // resumeMicSync.
        return initialised;
    }

    public boolean resumeMicSync() {
        return initialised;
    }

    public void setUseMobileNetworkEnabled(boolean mobileNetworkEnable) {
        useMobileNetwork = mobileNetworkEnable;
    }

    public boolean getUseMobileNetworkEnabled() {
        return useMobileNetwork;
    }

    /**
     * Needs a joined room, and refuses a second pause with ERROR_WRONG_STATE.
     */
    public int pauseChannel() {
        int state = checkInAnyChannel();
        if (state != SUCCESS) {
            return state;
        }
        if (paused) {
            return ERROR_WRONG_STATE;
        }
        paused = true;
        engine.pause();
        return SUCCESS;
    }

    public int resumeChannel() {
        // Checks only paused. paused is set only by a pauseChannel that passed its room check, and
        // unInit and the leave-all event clear it.
        if (!paused) {
            return ERROR_WRONG_STATE;
        }
        paused = false;
        engine.resume();
        return SUCCESS;
    }

    public void setVadCallbackEnabled(boolean enabled) {
    }

    /**
     * Rejects only a negative level. 0 and above are accepted and not kept; the far-end variant
     * below works the same way.
     */
    public int setMicLevelCallback(int maxLevel) {
        if (maxLevel < 0) {
            return ERROR_INVALID_PARAM;
        }
        return SUCCESS;
    }

    public int setFarendVoiceLevelCallback(int maxLevel) {
        if (maxLevel < 0) {
            return ERROR_INVALID_PARAM;
        }
        return SUCCESS;
    }

    public void setRecordingTimeMs(int timeMs) {
    }

    public void setPlayingTimeMs(int timeMs) {
    }

    /**
     * Exact room membership, so a room still in joining counts as not joined.
     */
    private int checkChannel(String channelId) {
        if (!initialised) {
            return ERROR_NOT_INIT;
        }
        return rooms.contains(channelId) ? SUCCESS : ERROR_NOT_IN_CHANNEL;
    }

    /** SUCCESS once any room is joined, else ERROR_NOT_IN_CHANNEL, or ERROR_NOT_INIT before init. */
    private int checkInAnyChannel() {
        // Unlike checkChannel, this reads rooms first and looks at initialised only when no room
        // is joined.
        if (rooms.isEmpty()) {
            return initialised ? ERROR_NOT_IN_CHANNEL : ERROR_NOT_INIT;
        }
        return SUCCESS;
    }

    /**
     * Updates the session state before forwarding, so the game's callback already sees the new
     * rooms and flags. Every event is forwarded, including those not handled here.
     */
    private final VoiceEngine.Listener listener = new VoiceEngine.Listener() {
        @Override
        public void onEvent(int event, int error, String channel, Object param) {
            switch (event) {
                case VoiceEngine.EVENT_INIT_OK:
                    initialised = true;
                    break;
                case VoiceEngine.EVENT_INIT_FAILED:
                    // Dropping the engine lets initSDK be called again after a failed init.
                    engine = null;
                    break;
                case VoiceEngine.EVENT_JOIN_OK:
                    rooms.add(channel);
                    joining.remove(channel);
                    break;
                case VoiceEngine.EVENT_JOIN_FAILED:
                    // A failed join only clears the pending entry; multiMode keeps the value join
                    // set.
                    joining.remove(channel);
                    break;
                case VoiceEngine.EVENT_LEAVED_ONE:
                    rooms.remove(channel);
                    break;
                case VoiceEngine.EVENT_LEAVED_ALL:
                    rooms.clear();
                    // Leaving every room also ends a pause.
                    paused = false;
                    break;
                default:
                    break;
            }
            if (callBack != null) {
                callBack.onEvent(event, error, channel, param);
            }
        }

        @Override
        public void onMemberChange(String channel, VoiceEngine.MemberChange[] changes, boolean isUpdate) {
            // Only update notices for rooms in noMemberNotify are dropped. Live changes pass
            // whenever a callback is set.
            if (callBack == null || isUpdate && noMemberNotify.contains(channel)) {
                return;
            }
            // Copies each engine change into a RoadMemberChange in the same order; for example,
            // three changes give a three-element array.
            RoadMemberChange[] members = new RoadMemberChange[changes.length];
            for (int i = 0; i < changes.length; i++) {
                members[i] = new RoadMemberChange(changes[i].userID, changes[i].isJoin);
            }
            callBack.onMemberChange(channel, members, isUpdate);
        }
    };
}
