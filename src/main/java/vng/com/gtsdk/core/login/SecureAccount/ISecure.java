/*
 * The channel-specific part of a linking form (one per SecureChannel, built with its public no-arg
 * constructor): binds the form's views, checks the input (null or empty: valid) and gives the
 * parameters of the secureAccount/secure request.
 */
package vng.com.gtsdk.core.login.SecureAccount;

import android.view.View;

import java.util.HashMap;

import vng.com.gtsdk.core.model.UserInfo;

public interface ISecure {
    void initView(View view, UserInfo userInfo);

    View btnSubmit();

    View btnCancel();

    String checkCondition();

    HashMap<String, String> getParams(String secureSessionID);

    String getType();

    String getTypeName();
}
