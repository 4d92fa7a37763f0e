/*
 * The game's role data sent with the customer-support page (GTSDK.showCustomerSuppport).
 */
package vng.com.gtsdk.core.model;

/**
 * The five values are set once in the constructor and are only read back through getters. Null
 * arguments are stored as given, with no check.
 */
public class CustomerSupportInfo {
    private String roleName;
    private String level;
    private String guild;
    private String content;
    private String serverId;

    /**
     * The arguments run roleName, level, guild, content, serverId. All are strings, so a call with
     * two swapped still compiles and quietly mixes up the fields.
     */
    public CustomerSupportInfo(String roleName, String level, String guild, String content, String serverId) {
        this.roleName = roleName;
        this.level = level;
        this.guild = guild;
        this.content = content;
        this.serverId = serverId;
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

    public String getContent() {
        return content;
    }

    public String getServerId() {
        return serverId;
    }
}
