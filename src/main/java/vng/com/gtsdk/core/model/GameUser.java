/*
 * The game's user, server and role as set through GTSDK.setUserGame; stored as JSON with Gson.
 */
package vng.com.gtsdk.core.model;

public class GameUser {
    private String userId;
    private String serverId;
    private String roleId;

    public GameUser(String userId, String serverId, String roleId) {
        this.userId = userId;
        this.serverId = serverId;
        this.roleId = roleId;
    }

    public String getUserId() {
        return userId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }
}
