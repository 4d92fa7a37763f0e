/*
 * The login the channel hands to the game: session token, user id, login way and user type.
 * toJsonString gives the JSON the game shows or sends on.
 */
package com.meltevia.integrate.bean;

import com.renlara.sdk.common.util.JsonUtils;

public class LoginResult {
    private String token;
    private String userId;
    private int loginWay;
    private int userType;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getLoginWay() {
        return loginWay;
    }

    public void setLoginWay(int loginWay) {
        this.loginWay = loginWay;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }
}
