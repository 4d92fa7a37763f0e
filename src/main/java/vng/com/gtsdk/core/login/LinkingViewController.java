/*
 * Shows the account-linking screen for one SecureChannel and reports the outcome through a
 * LinkingListener. The constructor loads the channel's layout, creates its ISecure form by
 * reflection and wires the submit and cancel buttons. Submit runs the form's checks, and if they
 * pass, secureAccount posts the form's parameters to the server. Success, failure and cancel each
 * end in one listener callback.
 */
package vng.com.gtsdk.core.login;

import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.SecureAccount.ISecure;
import vng.com.gtsdk.core.login.SecureAccount.SecureChannel;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

public class LinkingViewController extends ViewController {
    public LinkingViewController(final UserInfo userInfo, final String secureSessionID, SecureChannel secureChannel, final LinkingListener linkingListener) {
        super(secureChannel.layoutID);
        try {
            // newInstance needs an accessible no-argument constructor on the channel's class. Any
            // exception here or in initView is caught below and reported through onLinkingFail
            // with an empty code.
            final ISecure secure = secureChannel.secure.newInstance();
            secure.initView(view, userInfo);

            final View btnAgree = secure.btnSubmit();
            // A form may leave out either button; a null view simply gets no listener.
            if (btnAgree != null) {
                btnAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String message = secure.checkCondition();
                        // Both null and empty messages count as passing.
                        if (TextUtils.isEmpty(message)) {
                            secureAccount(userInfo, secure.getParams(secureSessionID), linkingListener);
                        } else {
                            linkingListener.onLinkingFail("", message);
                        }
                    }
                });
            }

            View btnCancel = secure.btnCancel();
            if (btnCancel != null) {
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        linkingListener.onLinkingCancel(secureSessionID, userInfo);
                    }
                });
            }
        } catch (Exception ex) {
            linkingListener.onLinkingFail("", ex.getMessage());
        }
    }

    @Override
    protected void setupLocalizable() {

    }

    protected void secureAccount(final UserInfo userInfo, final HashMap<String, String> params, final LinkingListener linkingListener) {
        String createURL = Utils.getUserURL() + "/api/login/secureAccount/secure";
        Request.post(createURL, params, new RequestListener() {
            @Override
            public void success(JSONObject jsonObject) {
                int returnCode = jsonObject.optInt("returnCode");
                if (returnCode == 1) {
                    JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                    // This secureSessionID comes from the response data and stays empty when data
                    // is missing; it is not the one given to the constructor.
                    String secureSessionID = "";
                    String inputName = params.get("u");
                    if (dataJsonObject != null) {
                        dataJsonObject.optString("name");
                        secureSessionID = dataJsonObject.optString("secureSessionID");
                    }
                    // The account is marked secured and saved before the listener runs, so the
                    // callback already sees the updated state.
                    userInfo.secureAcnStatus = true;
                    userInfo.save();
                    linkingListener.onLinkingSuccess(secureSessionID, inputName, userInfo);
                } else {
                    String msg = jsonObject.optString("message");
                    // The server's returnCode is passed on as text with its message; a network
                    // failure below passes an empty code instead.
                    linkingListener.onLinkingFail(String.valueOf(returnCode), msg);
                }
            }

            @Override
            public void fail(Error error) {
                String msg = error.getMessage();
                linkingListener.onLinkingFail("", msg);
            }
        });
    }
}
