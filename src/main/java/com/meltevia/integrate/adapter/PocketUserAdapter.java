/*
 * The channel's account calls, which MelteviaSDK hands on. A channel implements each; the default
 * loginSuccess confirms the login at once.
 */
package com.meltevia.integrate.adapter;

import android.app.Activity;

import com.meltevia.integrate.bean.AchievementParams;
import com.meltevia.integrate.bean.CustomerServiceParam;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.SDKConfigData;
import com.meltevia.integrate.bean.SubmitExtraDataParams;
import com.meltevia.integrate.callback.LoginExCallback;
import com.meltevia.integrate.callback.LoginFailExCallback;

/**
 * SDKMeltevia creates one instance by reflection, so it needs an accessible no-argument
 * constructor. Every method is abstract except loginSuccess.
 */
public abstract class PocketUserAdapter {

    /**
     * configData is the same object MelteviaSDK.getData returns, holding every config property.
     */
    public abstract void init(Activity context, SDKConfigData configData);

    public abstract void autoLogin(Activity context);

    /**
     * selectServerAct comes unchanged from MelteviaSDK.showLogin.
     */
    public abstract void showLogin(Activity context, int selectServerAct);

    public abstract void switchAccount(Activity context, int loginFlag);

    public abstract void exit(Activity context);

    public abstract void submitExtraData(Activity context, SubmitExtraDataParams extraDataParams);

    public abstract void setFloatVisible(Activity context, boolean visibility);

    public abstract void bindAccount(Activity activity, int iBindAccountFlag);

    public abstract void unBindAccount(Activity activity, int iBindAccountFlag);

    /**
     * No activity is passed; MelteviaSDK uses its activity only to load the config.
     */
    public abstract void updateAccSuccess();

    public abstract void openPersonalCenter(Activity activity, String param_json);

    public abstract void openAchievementSystem(Activity activity, AchievementParams param);

    public abstract void openCustomerService(Activity activity, CustomerServiceParam param);

    public abstract void openEvaluationSystem(Activity activity, String jsonMsg);

    public abstract void gameEvent(Activity activity, SubmitExtraDataParams extraDataParams, String exInfo);

    public abstract void openVerify(Activity activity, String param);

    public abstract void logout(Activity activity);

    /**
     * This has no default, unlike loginSuccess, so each channel decides how a failure reaches
     * callback.
     */
    public abstract void loginFail(int errorCode, String errorMsg, LoginFailExCallback callback);

    /**
     * The default passes loginResult straight to callback, with no check of its own. A null
     * callback throws NullPointerException.
     */
    public void loginSuccess(LoginResult loginResult, LoginExCallback callback) {
        callback.loginExSuccess(loginResult);
    }
}
