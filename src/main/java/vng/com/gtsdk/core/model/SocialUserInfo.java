/*
 * A user's profile as a social network gives it.
 */
package vng.com.gtsdk.core.model;

public class SocialUserInfo {
    public String userID;
    public String name;
    public String email;
    public String birthday;
    public String avatarImageURL;
}
