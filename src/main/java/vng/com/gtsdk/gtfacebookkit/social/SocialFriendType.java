/*
 * Which friends a Facebook game request may go to: friends not playing the game, friends playing
 * it, or all friends.
 */
package vng.com.gtsdk.gtfacebookkit.social;

public enum SocialFriendType {
    APP_NON_USERS,
    APP_USERS,
    ALL
}
