/*
 * The game's answer to a login (showLogin, autoLogin, switchAccount).
 */
package com.meltevia.integrate.callback;

import com.meltevia.integrate.bean.LoginResult;

public interface GameLoginCallBack {
    void loginSuccess(LoginResult loginResult);

    void loginFail(int type, int errorCode, String errorMsg);
}
