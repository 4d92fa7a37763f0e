/*
 * Adapts the integration layer's user-account calls to the PocketSDK singleton, which does the
 * actual work. Calls that show UI or start SDK flows are posted with runOnUiThread so they run on
 * the main thread whatever thread the caller uses. gameEvent, loginSuccess, openVerify, logout and
 * loginFail call PocketSDK directly on the calling thread. Several overrides are empty, so those
 * features do nothing in this adapter.
 */
package com.renlara.vietnam_gnoue;

import android.app.Activity;

import com.meltevia.integrate.adapter.PocketUserAdapter;
import com.meltevia.integrate.bean.AchievementParams;
import com.meltevia.integrate.bean.CustomerServiceParam;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.SDKConfigData;
import com.meltevia.integrate.bean.SubmitExtraDataParams;
import com.meltevia.integrate.callback.LoginExCallback;
import com.meltevia.integrate.callback.LoginFailExCallback;
import com.renlara.vietnam_gnoue.sdk.PocketSDK;

public class PocketAUser extends PocketUserAdapter {

    @Override
    public void init(final Activity context, final SDKConfigData configData) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PocketSDK.getInstance().initSDK(context, configData);
            }
        });
    }

    @Override
    public void autoLogin(final Activity context) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PocketSDK.getInstance().autoLogin(context);
            }
        });
    }

    @Override
    public void showLogin(final Activity context, final int selectServerAct) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PocketSDK.getInstance().showLogin(context,selectServerAct);
            }
        });
    }

    @Override
    public void switchAccount(final Activity context, final int loginFlag) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PocketSDK.getInstance().switchAccount(context,loginFlag);
            }
        });
    }

    @Override
    public void exit(Activity context) {

    }

    @Override
    public void submitExtraData(Activity context, SubmitExtraDataParams extraDataParams) {

    }

    @Override
    public void setFloatVisible(Activity context, boolean visibility) {

    }

    @Override
    public void bindAccount(Activity activity, int iBindAccountFlag) {

    }

    @Override
    public void updateAccSuccess() {

    }

    @Override
    public void openPersonalCenter(final Activity activity,final String param_json) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PocketSDK.getInstance().openPersonalCenter(activity,param_json);
            }
        });
    }

    @Override
    public void openAchievementSystem(Activity activity, AchievementParams param) {

    }

    @Override
    public void openCustomerService(final Activity activity, final CustomerServiceParam param) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PocketSDK.getInstance().openCustomerService(activity,param);
            }
        });
    }

    @Override
    public void openEvaluationSystem(final Activity activity, final String jsonMsg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PocketSDK.getInstance().openEvaluationSystem(activity,jsonMsg);
            }
        });
    }

    @Override
    public void unBindAccount(Activity activity, int iBindAccountFlag) {

    }

    @Override
    public void gameEvent(Activity activity, SubmitExtraDataParams extraDataParams, String exInfo) { PocketSDK.getInstance().gameEvent(activity, extraDataParams, exInfo);}

    @Override
    public void loginSuccess(LoginResult loginResult, LoginExCallback callback) {
        PocketSDK.getInstance().loginSuccess(loginResult, callback);
    }

    @Override
    public void openVerify(Activity activity, String param) {
        PocketSDK.getInstance().openVerify(activity, param);
    }

    @Override
    public void logout(Activity activity) {
        PocketSDK.getInstance().logout(activity);
    }

    @Override
    public void loginFail(int errorCode, String errorMsg, LoginFailExCallback callback) {
        PocketSDK.getInstance().loginFail(0, errorCode, errorMsg);
    }
}
