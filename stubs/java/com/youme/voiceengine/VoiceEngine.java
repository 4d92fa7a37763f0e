/*
 * Stand-in for the YouMe real-time voice engine (youme_voice_engine.jar and its native library,
 * served by no registry) and the voice server behind it. Only the calls TalkPlugin makes are here.
 * One instance is one device's engine; the rooms are the server's, kept in this process, so two
 * instances in one run see each other as room members. There is no audio: the engine answers
 * init, joins, leaves, member lists, white lists, pause/resume and the control of another user's
 * microphone or speaker from what it is told, through the Listener, on the main thread.
 */
package com.youme.voiceengine;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class VoiceEngine {
    public static final int EVENT_INIT_OK = 0;
    public static final int EVENT_INIT_FAILED = 1;
    public static final int EVENT_JOIN_OK = 2;
    public static final int EVENT_JOIN_FAILED = 3;
    public static final int EVENT_LEAVED_ONE = 4;
    public static final int EVENT_LEAVED_ALL = 5;
    public static final int EVENT_PAUSED = 6;
    public static final int EVENT_RESUMED = 7;
    public static final int EVENT_OTHERS_MIC_ON = 16;
    public static final int EVENT_OTHERS_MIC_OFF = 17;
    public static final int EVENT_OTHERS_SPEAKER_ON = 18;
    public static final int EVENT_OTHERS_SPEAKER_OFF = 19;
    public static final int EVENT_MIC_CTR_ON = 23;
    public static final int EVENT_MIC_CTR_OFF = 24;
    public static final int EVENT_SPEAKER_CTR_ON = 25;
    public static final int EVENT_SPEAKER_CTR_OFF = 26;
    public static final int EVENT_SET_WHITE_USER_LIST_OK = 62;
    public static final int EVENT_SET_WHITE_USER_LIST_FAILED = 63;

    public static final int ERROR_INVALID_APP = -2;
    public static final int ERROR_CHANNEL_NOT_EXIST = -6;
    public static final int ERROR_USER_IN_CHANNEL = -7;
    public static final int ERROR_SOME_USERS_LEFT = -501;

    public interface Listener {
        void onEvent(int event, int error, String channel, Object param);

        void onMemberChange(String channel, MemberChange[] changes, boolean isUpdate);
    }

    public static final class MemberChange {
        public final String userID;
        public final boolean isJoin;

        public MemberChange(String userID, boolean isJoin) {
            this.userID = userID;
            this.isJoin = isJoin;
        }
    }

    /** The voice server's rooms: room id to its members (user id to that user's engine). */
    private static final Map<String, Map<String, VoiceEngine>> ROOMS = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private String userId;

    /**
     * Only checks that key and secret are non-empty in this stub; the real engine checks them with
     * its voice server.
     */
    public void init(String appKey, String appSecret, int serverZone, String extServerRegion, Listener listener) {
        this.listener = listener;
        boolean ok = !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret);
        event(ok ? EVENT_INIT_OK : EVENT_INIT_FAILED, ok ? 0 : ERROR_INVALID_APP, "", null);
    }

    public void unInit() {
        synchronized (ROOMS) {
            for (String room : new ArrayList<>(ROOMS.keySet())) {
                remove(room, userId);
            }
        }
        listener = null;
    }

    public void joinChannel(String user, String room, boolean checkRoomExist) {
        synchronized (ROOMS) {
            Map<String, VoiceEngine> members = ROOMS.get(room);
            if (checkRoomExist && members == null) {
                event(EVENT_JOIN_FAILED, ERROR_CHANNEL_NOT_EXIST, room, user);
                return;
            }
            if (members != null && members.containsKey(user)) {
                event(EVENT_JOIN_FAILED, ERROR_USER_IN_CHANNEL, room, user);
                return;
            }
            if (members == null) {
                members = new LinkedHashMap<>();
                ROOMS.put(room, members);
            }
            userId = user;
            members.put(user, this);
            event(EVENT_JOIN_OK, 0, room, user);
            memberList(room, members.size());
            for (VoiceEngine other : members.values()) {
                if (other != this) {
                    other.memberChange(room, new MemberChange[]{new MemberChange(user, true)}, true);
                }
            }
        }
    }

    public void leaveChannel(String room) {
        synchronized (ROOMS) {
            remove(room, userId);
        }
        event(EVENT_LEAVED_ONE, 0, room, userId);
    }

    public void leaveAll() {
        synchronized (ROOMS) {
            for (String room : new ArrayList<>(ROOMS.keySet())) {
                remove(room, userId);
            }
        }
        event(EVENT_LEAVED_ALL, 0, "", userId);
    }

    public void kick(String user, String room) {
        synchronized (ROOMS) {
            Map<String, VoiceEngine> members = ROOMS.get(room);
            VoiceEngine kicked = members == null ? null : members.get(user);
            if (kicked != null) {
                remove(room, user);
                kicked.event(EVENT_LEAVED_ONE, 0, room, user);
                memberChange(room, new MemberChange[]{new MemberChange(user, false)}, true);
            }
        }
    }

    /** Answers the members of a room, at most maxCount of them. */
    public void memberList(String room, int maxCount) {
        List<MemberChange> list = new ArrayList<>();
        synchronized (ROOMS) {
            Map<String, VoiceEngine> members = ROOMS.get(room);
            if (members != null) {
                for (String user : members.keySet()) {
                    if (list.size() < maxCount) {
                        list.add(new MemberChange(user, true));
                    }
                }
            }
        }
        memberChange(room, list.toArray(new MemberChange[0]), false);
    }

    /** users is a "|"-separated list; users not in the room give error -501. */
    public void setWhiteUserList(String room, String users) {
        synchronized (ROOMS) {
            Map<String, VoiceEngine> members = ROOMS.get(room);
            if (members == null || !members.containsKey(userId)) {
                event(EVENT_SET_WHITE_USER_LIST_FAILED, ERROR_CHANNEL_NOT_EXIST, room, users);
                return;
            }
            int error = 0;
            for (String user : TextUtils.split(users, "\\|")) {
                if (!user.isEmpty() && !members.containsKey(user)) {
                    error = ERROR_SOME_USERS_LEFT;
                }
            }
            event(EVENT_SET_WHITE_USER_LIST_OK, error, room, users);
        }
    }

    public void pause() {
        event(EVENT_PAUSED, 0, "", null);
    }

    public void resume() {
        event(EVENT_RESUMED, 0, "", null);
    }

    /** Sends an event about this user to another user sharing a room (control of mic/speaker). */
    public boolean sendToUser(String user, int event) {
        synchronized (ROOMS) {
            for (Map<String, VoiceEngine> members : ROOMS.values()) {
                VoiceEngine other = members.get(user);
                if (other != null && members.containsKey(userId)) {
                    other.event(event, 0, "", userId);
                    return true;
                }
            }
        }
        return false;
    }

    /** Sends an event about this user (own mic/speaker state) to everyone sharing a room. */
    public void sendToRooms(int event) {
        synchronized (ROOMS) {
            for (Map.Entry<String, Map<String, VoiceEngine>> room : ROOMS.entrySet()) {
                if (room.getValue().containsKey(userId)) {
                    for (VoiceEngine other : room.getValue().values()) {
                        if (other != this) {
                            other.event(event, 0, room.getKey(), userId);
                        }
                    }
                }
            }
        }
    }

    private void remove(String room, String user) {
        Map<String, VoiceEngine> members = ROOMS.get(room);
        if (members == null || members.remove(user) == null) {
            return;
        }
        if (members.isEmpty()) {
            ROOMS.remove(room);
            return;
        }
        for (VoiceEngine other : members.values()) {
            other.memberChange(room, new MemberChange[]{new MemberChange(user, false)}, true);
        }
    }

    private void event(int event, int error, String channel, Object param) {
        handler.post(() -> {
            if (listener != null) {
                listener.onEvent(event, error, channel, param);
            }
        });
    }

    private void memberChange(String room, MemberChange[] changes, boolean isUpdate) {
        handler.post(() -> {
            if (listener != null) {
                listener.onMemberChange(room, changes, isUpdate);
            }
        });
    }
}
