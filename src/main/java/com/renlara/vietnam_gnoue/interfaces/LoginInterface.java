/*
 * Contract for login flows: automatic login, showing the login UI, switching accounts and logging
 * out, plus the success and failure results that follow them.
 */
package com.renlara.vietnam_gnoue.interfaces;

import android.app.Activity;

import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.callback.LoginExCallback;

public interface LoginInterface {

	void autoLogin(Activity activity);

	/**
	 * orientation is passed through as a plain int, and this contract defines no allowed values
	 * for it.
	 */
	void showLogin(Activity activity, int orientation);

	void switchAccount(Activity activity, int orientation);

	void logout(Activity activity);
	/**
	 * 登录/切换 账号 成功
	 */
	void loginSuccess(LoginResult result, LoginExCallback back);
	/**
	 * 登录/切换 账号 失败
	 * @param status 失败类型
	 * @param errCode int类型标识
	 * @param extra 扩展字段
	 */
	void loginFail(int status, int errCode, String extra);
}
