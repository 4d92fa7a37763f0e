/*
 * The game's answer to MelteviaSDK.socialPlugin.
 */
package com.meltevia.integrate.callback;

public interface SocialCallBack {
    void socialSuccess(int code);

    void socialFail(int errorCode, String errorMsg);
}
