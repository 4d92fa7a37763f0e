/*
 * What customer service is opened with: the asking role.
 */
package com.meltevia.integrate.bean;

public class CustomerServiceParam {
    private RoleParams roleParams;

    public RoleParams getRoleParams() {
        return roleParams;
    }

    public void setRoleParams(RoleParams roleParams) {
        this.roleParams = roleParams;
    }
}
