package com.renlara.plugin.talk.bean;

/**
 * One member joining (isJoin true) or leaving a voice channel.
 */
public class RoadMemberChange {
    private final String userID;
    private final boolean isJoin;

    public RoadMemberChange(String userID, boolean isJoin) {
        this.userID = userID;
        this.isJoin = isJoin;
    }

    public String getUserID() {
        return userID;
    }

    public boolean isJoin() {
        return isJoin;
    }
}
