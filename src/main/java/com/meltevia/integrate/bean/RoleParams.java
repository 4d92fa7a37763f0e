/*
 * The game's role: server, role id, name and levels, and the party (guild) name.
 */
package com.meltevia.integrate.bean;

/**
 * A plain holder with no checks: each setter stores its argument as given, so any field may be
 * null, and ParsePayParams fills every field except partyName.
 */
public class RoleParams {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Kept as text, unlike vipLevel. ParsePayParams reads it with optString, so a number in the
     * role JSON arrives in string form: 12 becomes "12".
     */
    private String roleLevel;
    private String partyName;
    /**
     * A primitive, so it reads 0 until set. ParsePayParams's optInt also yields 0 when vipLevel is
     * absent or not a number.
     */
    private int vipLevel;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }
}
