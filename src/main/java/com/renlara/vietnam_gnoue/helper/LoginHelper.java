/*
 * Bridges the integration layer's login contract to GTLoginManager. showLogin and autoLogin both
 * go through the private login method. That method picks GTLoginManager.showLogin or autoLogin and
 * installs a listener that turns the returned UserInfo into a LoginResult for
 * SDKHelper.loginSuccess, or else reports SDKHelper.loginFail. logout and switchAccount first end
 * the GT session and then notify SDKHelper; switchAccount also opens the login prompt again.
 */
package com.renlara.vietnam_gnoue.helper;

import android.app.Activity;
import android.util.Log;

import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.callback.LoginExCallback;
import com.meltevia.integrate.helper.SDKHelper;
import com.renlara.vietnam_gnoue.interfaces.LoginInterface;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;

/**
 * 登录实现
 *
 */
public class LoginHelper implements LoginInterface {

    private static LoginHelper instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized LoginHelper getInstance() {

        if (instance == null) {
            instance = new LoginHelper();
        }
        return instance;
    }

    @Override
    public void showLogin(final Activity activity, int loginWay) {
        // loginWay is ignored here and in switchAccount; only the autoLogin flag differs between
        // the two entry points.
        login(activity,false);
    }

    @Override
    public void autoLogin(final Activity activity) {
        login(activity,true);
    }


    @Override
    public void logout(Activity activity) {
        GTLoginManager.logout(activity);
        SDKHelper.logoutSuccessCallback();
    }

    @Override
    public void switchAccount(Activity activity, int loginWay) {
        GTLoginManager.logout(activity);
        SDKHelper.doSwitch(false);
        showLogin(activity, loginWay);
    }

    @Override
    public void loginSuccess(LoginResult loginResult, LoginExCallback loginExCallback) {
        loginExCallback.loginExSuccess(loginResult);
    }

    @Override
    public void loginFail(int type, int errorCode, String error) {
        Log.e("聚合层登录失败：","error:"+error);
        SDKHelper.loginFail(0, errorCode, error);
    }


    /**
     * 渠道登录
     */
    private void login(Activity activity, final boolean autoLogin) {
        // A null activity returns with no callback, so neither success nor failure reaches
        // SDKHelper.
        if(activity == null){
            return;
        }

        LoginListener loginListener = new LoginListener() {
            @Override
            public void onSuccess(final UserInfo userInfo) {

                if(userInfo != null){
                    LoginResult loginResult = new LoginResult();
                    loginResult.setToken(userInfo.sessionId);
                    loginResult.setUserId(userInfo.userId);
                    // Login way is fixed at 1 for every channel login, whatever loginWay was
                    // requested.
                    loginResult.setLoginWay(1);
                    loginResult.setUserType(getIntUserType(userInfo.type));

                    SDKHelper.loginSuccess(loginResult);
                }else{
                    // A null UserInfo takes the same failure path as a GT error, with a fixed
                    // message.
                    onFail(new Error("UserInfo is null"));
                }

            }

            @Override
            public void onFail(final Error error) {
                Log.e("渠道登录失败：","error:"+error.getMessage());
                // The codes are always 0 and -1 whatever GT reported; only the message carries
                // detail.
                SDKHelper.loginFail(0, -1, error.getMessage());
            }
        };

        if (autoLogin) {
            GTLoginManager.autoLogin(activity, loginListener);
        } else {
            GTLoginManager.showLogin(activity, loginListener);
        }
    }

    /**
     * Maps GT's numeric user type to an int by comparing its string name, ignoring case. For
     * example, a name "fb" matches LoginTypes[1] and returns 13, while "Unknown", "AP", "EM" or
     * any unlisted name falls through to 0.
     */
    private int getIntUserType(int type){
        String[] LoginTypes = {"Unknown", "FB", "ZL", "GG", "ZM", "GU", "Line", "AP", "EM"};

        String stringType = UserInfo.stringType(type);
        if( LoginTypes[1].equalsIgnoreCase(stringType) )
            return 13;
        else if(  LoginTypes[2].equalsIgnoreCase(stringType) )
            return 30;
        else if(  LoginTypes[3].equalsIgnoreCase(stringType) )
            return 17;
        else if(  LoginTypes[4].equalsIgnoreCase(stringType) )
            return 29;
        else if(  LoginTypes[5].equalsIgnoreCase(stringType) )
            return 11;
        else if(  LoginTypes[6].equalsIgnoreCase(stringType) )
            return 22;

        return 0;
    }


}
