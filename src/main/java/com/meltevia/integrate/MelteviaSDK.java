/*
 * What the game calls: each call keeps the game's callback for SDKHelper and hands the call on to
 * the channel's adapter (see SDKMeltevia), whose results come back through SDKHelper.
 */
package com.meltevia.integrate;

import android.app.Activity;
import android.content.Context;

import com.meltevia.integrate.adapter.PocketUserAdapter;
import com.meltevia.integrate.api.SDKMeltevia;
import com.meltevia.integrate.bean.AchievementParams;
import com.meltevia.integrate.bean.CustomerServiceParam;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.bean.SDKConfigData;
import com.meltevia.integrate.bean.SocialParams;
import com.meltevia.integrate.bean.SubmitExtraDataParams;
import com.meltevia.integrate.callback.BackPressedCallBack;
import com.meltevia.integrate.callback.CustomerServiceCallBack;
import com.meltevia.integrate.callback.GameInitCallBack;
import com.meltevia.integrate.callback.GameLoginCallBack;
import com.meltevia.integrate.callback.GamePayCallBack;
import com.meltevia.integrate.callback.LogoutCallBack;
import com.meltevia.integrate.callback.SocialCallBack;
import com.meltevia.integrate.callback.SwitchListener;
import com.meltevia.integrate.callback.VerifyCallBack;
import com.meltevia.integrate.helper.SDKHelper;

public class MelteviaSDK {

    private static SDKMeltevia sdk(Context context) {
        SDKMeltevia sdk = SDKMeltevia.getInstance();
        sdk.init(context);
        return sdk;
    }

    private static PocketUserAdapter user(Context context) {
        return sdk(context).getUserAdapter();
    }

    public static void initSDK(Activity activity, GameInitCallBack callBack) {
        SDKHelper.initCallBack = callBack;
        user(activity).init(activity, getData(activity));
    }

    public static SDKConfigData getData(Context context) {
        return sdk(context).getSDKParams();
    }

    public static void setLoginCallback(GameLoginCallBack callBack) {
        SDKHelper.loginCallBack = callBack;
    }

    public static void switchListener(Activity activity, SwitchListener listener) {
        SDKHelper.switchListener = listener;
    }

    public static void showLogin(Activity activity, int selectServerAct, GameLoginCallBack callBack) {
        SDKHelper.loginCallBack = callBack;
        user(activity).showLogin(activity, selectServerAct);
    }

    public static void autoLogin(Activity activity) {
        user(activity).autoLogin(activity);
    }

    public static void switchAccount(Activity activity, int loginFlag, GameLoginCallBack callBack) {
        SDKHelper.loginCallBack = callBack;
        user(activity).switchAccount(activity, loginFlag);
    }

    /**
     * The last successful login, or null before it and after logout.
     */
    public static LoginResult getLoginResult() {
        return SDKHelper.loginResult;
    }

    public static void logout(Activity activity, LogoutCallBack callBack) {
        SDKHelper.logoutCallBack = callBack;
        user(activity).logout(activity);
    }

    public static void pay(Activity activity, PayParams params, GamePayCallBack callBack) {
        SDKHelper.payCallBack = callBack;
        SDKHelper.payParams = params;
        sdk(activity).getPayAdapter().pay(activity, params);
    }

    public static void socialPlugin(Activity activity, SocialParams params, SocialCallBack callBack) {
        SDKHelper.socialCallBack = callBack;
        sdk(activity).getShareAdapter().socialPlugin(activity, params);
    }

    public static void gameEvent(Activity activity, SubmitExtraDataParams params, String exInfo) {
        user(activity).gameEvent(activity, params, exInfo);
    }

    /**
     * The channel reports nothing back from customer service, so the game hears that it was
     * handed on.
     */
    public static void openCustomerService(Activity activity, CustomerServiceParam param, CustomerServiceCallBack callBack) {
        user(activity).openCustomerService(activity, param);
        callBack.onResult(0, 0, "openCustomerService");
    }

    public static void openEvaluationSystem(Activity activity, String jsonMsg) {
        user(activity).openEvaluationSystem(activity, jsonMsg);
    }

    public static void openVerify(Activity activity, String param, VerifyCallBack callBack) {
        SDKHelper.verifyCallBack = callBack;
        user(activity).openVerify(activity, param);
    }

    public static void openPersonalCenter(Activity activity, String paramJson) {
        user(activity).openPersonalCenter(activity, paramJson);
    }

    public static void openAchievementSystem(Activity activity, AchievementParams param) {
        user(activity).openAchievementSystem(activity, param);
    }

    public static void submitExtraData(Activity activity, SubmitExtraDataParams params) {
        user(activity).submitExtraData(activity, params);
    }

    public static void setFloatVisible(Activity activity, boolean visible) {
        user(activity).setFloatVisible(activity, visible);
    }

    public static void bindAccount(Activity activity, int bindAccountFlag) {
        user(activity).bindAccount(activity, bindAccountFlag);
    }

    public static void unBindAccount(Activity activity, int bindAccountFlag) {
        user(activity).unBindAccount(activity, bindAccountFlag);
    }

    public static void updateAccSuccess(Activity activity) {
        user(activity).updateAccSuccess();
    }

    public static void exit(Activity activity) {
        user(activity).exit(activity);
    }

    /**
     * The channel answers through callBack: 0 lets the game show its exit dialog.
     */
    public static void backPressed(BackPressedCallBack callBack) {
        SDKHelper.backCallBack = callBack;
        SDKMeltevia.getInstance().getLifecycleAdapter().backPressed();
    }
}
