/*
 * A game event: its code (9999 = custom event), the role, and exInfo, a JSON string with
 * eventName, eventToken and eventDescribe.
 */
package com.meltevia.integrate.bean;

public class SubmitExtraDataParams {
    private int code;
    private RoleParams roleParams;
    private String exInfo;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public RoleParams getRoleParams() {
        return roleParams;
    }

    public void setRoleParams(RoleParams roleParams) {
        this.roleParams = roleParams;
    }

    public String getExInfo() {
        return exInfo;
    }

    public void setExInfo(String exInfo) {
        this.exInfo = exInfo;
    }
}
