/*
 * The game's user, server, role and transaction for a pre-registration reward.
 */
package vng.com.gtsdk.core.model;

/**
 * The four IDs are set once in the constructor and only read back. Nulls are kept as given.
 */
public class RewardInfo {
    private String userID;
    private String serverID;
    private String roleID;
    private String appTransID;

    /**
     * The order is userID, serverID, roleID, appTransID. All are strings, so swapped arguments
     * compile without complaint.
     */
    public RewardInfo(String userID, String serverID, String roleID, String appTransID) {
        this.userID = userID;
        this.serverID = serverID;
        this.roleID = roleID;
        this.appTransID = appTransID;
    }

    public String getUserID() {
        return userID;
    }

    public String getServerID() {
        return serverID;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getAppTransID() {
        return appTransID;
    }
}
