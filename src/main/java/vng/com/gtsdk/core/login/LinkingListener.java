/*
 * Outcome of a linking form (LinkingViewController): the account was linked, the server or the
 * form refused it, or the player left the form.
 */
package vng.com.gtsdk.core.login;

import vng.com.gtsdk.core.model.UserInfo;

public interface LinkingListener {
    void onLinkingSuccess(String secureSessionID, String secureLoginTypeName, UserInfo userInfo);

    void onLinkingFail(String returnCode, String message);

    void onLinkingCancel(String secureSessionID, UserInfo userInfo);
}
