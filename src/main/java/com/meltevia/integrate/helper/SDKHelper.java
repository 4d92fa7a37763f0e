/*
 * Routes each result the channel reports to the callback the game gave MelteviaSDK (or
 * MelteViaTalkSDK) for it, and keeps the last successful login. A result whose callback the game
 * hasn't given yet is dropped.
 */
package com.meltevia.integrate.helper;

import com.meltevia.integrate.api.SDKMeltevia;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.bean.TalkMemberChange;
import com.meltevia.integrate.callback.BackPressedCallBack;
import com.meltevia.integrate.callback.GameInitCallBack;
import com.meltevia.integrate.callback.GameLoginCallBack;
import com.meltevia.integrate.callback.GamePayCallBack;
import com.meltevia.integrate.callback.GameTalkCallBack;
import com.meltevia.integrate.callback.LoginExCallback;
import com.meltevia.integrate.callback.LogoutCallBack;
import com.meltevia.integrate.callback.SocialCallBack;
import com.meltevia.integrate.callback.SwitchListener;
import com.meltevia.integrate.callback.VerifyCallBack;
import com.renlara.sdk.common.util.JsonUtils;

public class SDKHelper {
    // The game's callbacks, set by MelteviaSDK and MelteViaTalkSDK.
    public static GameInitCallBack initCallBack;
    public static GameLoginCallBack loginCallBack;
    public static SwitchListener switchListener;
    public static LogoutCallBack logoutCallBack;
    public static GamePayCallBack payCallBack;
    public static SocialCallBack socialCallBack;
    public static BackPressedCallBack backCallBack;
    public static VerifyCallBack verifyCallBack;
    public static GameTalkCallBack talkCallBack;
    /** The purchase under way, whose order id a failure reports. */
    public static PayParams payParams;
    /** The last successful login; null before it and after logout. */
    public static LoginResult loginResult;

    public static void initSuccess() {
        if (initCallBack != null) {
            initCallBack.initSuccess();
        }
    }

    public static void initFail(int errorCode, String errorMsg) {
        if (initCallBack != null) {
            initCallBack.initFail(errorCode, errorMsg);
        }
    }

    /**
     * The channel logged in: its adapter confirms the result, which then becomes the current login
     * and goes to the game.
     */
    public static void loginSuccess(final LoginResult result) {
        SDKMeltevia.getInstance().getUserAdapter().loginSuccess(result, new LoginExCallback() {
            @Override
            public void loginExSuccess(LoginResult confirmed) {
                loginResult = confirmed;
                if (loginCallBack != null) {
                    loginCallBack.loginSuccess(confirmed);
                }
            }

            @Override
            public void loginExFail(int errorCode, String errorMsg) {
                loginFail(0, errorCode, errorMsg);
            }
        });
    }

    public static void loginFail(int type, int errorCode, String errorMsg) {
        if (loginCallBack != null) {
            loginCallBack.loginFail(type, errorCode, errorMsg);
        }
    }

    public static void logoutSuccessCallback() {
        loginResult = null;
        if (logoutCallBack != null) {
            logoutCallBack.logoutSuccess();
        }
    }

    public static void doSwitch(boolean isLoginAfterRestart) {
        loginResult = null;
        if (switchListener != null) {
            switchListener.onSwitch(isLoginAfterRestart);
        }
    }

    /**
     * The game hears the paid purchase as JSON.
     */
    public static void paySuccess(PayParams params) {
        if (payCallBack != null) {
            payCallBack.paySuccess(JsonUtils.toJson(params));
        }
    }

    public static void payFail(int errorCode, String errorMsg) {
        if (payCallBack != null) {
            payCallBack.payFail(0, errorCode, errorMsg, payParams == null ? null : payParams.getOrderId());
        }
    }

    public static void socialSuccess(int code) {
        if (socialCallBack != null) {
            socialCallBack.socialSuccess(code);
        }
    }

    public static void socialFail(int code, String errorMsg) {
        if (socialCallBack != null) {
            socialCallBack.socialFail(code, errorMsg);
        }
    }

    public static void openVerifyCallback(int code, String msg) {
        if (verifyCallBack != null) {
            verifyCallBack.onResult(code, msg);
        }
    }

    /**
     * The channel's answer to the back key: 0 lets the game ask the player itself.
     */
    public static void backResult(int code) {
        if (backCallBack != null) {
            backCallBack.onResult(code);
        }
    }

    /**
     * The channel has ended the game itself (its own exit dialog).
     */
    public static void gameExit() {
        backResult(1);
    }

    public static void talkOnEvent(int eventType, int error, String channelID, Object param) {
        if (talkCallBack != null) {
            talkCallBack.onEvent(eventType, error, channelID, param);
        }
    }

    public static void talkOnRequestRestAPI(int requestID, int returnCode, String requestParam, String result) {
        if (talkCallBack != null) {
            talkCallBack.onRequestRestAPI(requestID, returnCode, requestParam, result);
        }
    }

    public static void talkOnMemberChange(String channelID, TalkMemberChange[] changes, boolean bUpdate) {
        if (talkCallBack != null) {
            talkCallBack.onMemberChange(channelID, changes, bUpdate);
        }
    }

    public static void talkOnBroadcast(int broadcastType, String strChannelID, String strUserID, String strParam, String streamName) {
        if (talkCallBack != null) {
            talkCallBack.onBroadcast(broadcastType, strChannelID, strUserID, strParam, streamName);
        }
    }
}
