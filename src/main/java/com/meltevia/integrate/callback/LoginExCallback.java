/*
 * How the channel's adapter confirms a login to the integration layer.
 */
package com.meltevia.integrate.callback;

import com.meltevia.integrate.bean.LoginResult;

public interface LoginExCallback {
    void loginExSuccess(LoginResult result);

    void loginExFail(int errorCode, String errorMsg);
}
