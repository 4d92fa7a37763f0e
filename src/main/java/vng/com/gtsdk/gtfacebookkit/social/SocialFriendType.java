/*
 * Which friends a game request (GTFacebookSocial.inviteFriends) may go to: those who don't play
 * the game yet, those who do, or anyone.
 */
package vng.com.gtsdk.gtfacebookkit.social;

public enum SocialFriendType {
    APP_NON_USERS, APP_USERS, ALL
}
