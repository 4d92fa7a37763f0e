/*
 * One member joining (isJoin) or leaving a voice channel.
 */
package com.meltevia.integrate.bean;

public class TalkMemberChange {
    public String userID;
    public boolean isJoin;
}
