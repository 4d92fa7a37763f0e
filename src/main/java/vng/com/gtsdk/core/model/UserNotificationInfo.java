/*
 * The game's role data sent with the notification inbox page (GTSDK.showUserNotification).
 */
package vng.com.gtsdk.core.model;

/**
 * The five role values are fixed at construction and read only through getters. Nulls are stored
 * unchecked.
 */
public class UserNotificationInfo {
    private String roleName;
    private String level;
    private String guild;
    private String serverId;
    private String roleId;

    /**
     * The order is roleName, level, guild, serverId, roleId. Unlike CustomerSupportInfo, there is
     * no content argument, and roleId comes last.
     */
    public UserNotificationInfo(String roleName, String level, String guild, String serverId, String roleId) {
        this.roleName = roleName;
        this.level = level;
        this.guild = guild;
        this.serverId = serverId;
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getLevel() {
        return level;
    }

    public String getGuild() {
        return guild;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }
}
