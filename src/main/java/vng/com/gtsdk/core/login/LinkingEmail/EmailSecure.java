/*
 * Supplies the email form used to link an account to an email address. initView binds the widgets
 * and title. checkCondition validates the entries and stores the email and password. getParams
 * turns them into signed request parameters. checkCondition has to run before getParams, since
 * only it fills email and password.
 */
package vng.com.gtsdk.core.login.LinkingEmail;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.SecureAccount.ISecure;
import vng.com.gtsdk.core.model.UserInfo;

public class EmailSecure implements ISecure {
    private UserInfo mUserInfo;
    private Button btnAgree, btnCancel;
    private EditText mUserNameEdt, mUserPassEdt, mUserRePassEdt;
    private String email, password;

    @Override
    public void initView(View view, final UserInfo userInfo) {
        mUserInfo = userInfo;
        btnAgree = (Button) view.findViewById(R.id.btnContinue);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        mUserNameEdt = (EditText) view.findViewById(R.id.txtAccount);
        mUserPassEdt = (EditText) view.findViewById(R.id.txtPassword);
        mUserRePassEdt = (EditText) view.findViewById(R.id.txtRePassword);
        TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        lblTitle.setText(Utils.getString(R.string.linkingWith, getTypeName()));
    }

    @Override
    public View btnSubmit() {
        return btnAgree;
    }

    @Override
    public View btnCancel() {
        return btnCancel;
    }

    @Override
    public String checkCondition() {
        // Checks stop at the first failure, in this order: email, then password, then the matching
        // confirmation. A null message means every check passed.
        String message = null;
        String pass = mUserRePassEdt.getText().toString();
        password = mUserPassEdt.getText().toString();
        email = mUserNameEdt.getText().toString();
        message = Utils.checkEmail(this.email);
        if (message  == null) {
            message = Utils.checkPassword(this.password);
            if (message  == null) {
                message = Utils.confirmPassword(this.password, pass);
            }
        }
        return message;
    }

    @Override
    public HashMap<String, String> getParams(String secureSessionID) {
        String userID = mUserInfo.userId;
        String sessionID = mUserInfo.sessionId;
        String gameID = GTSDK.shared.gameInfo.gameID;
        String timeStamp = System.currentTimeMillis() + "";

        // Only the MD5 hash of the password is sent, and the same hashed value is the one fed into
        // the signature.
        String p = Utils.md5(this.password);
        String type = getType();
        // The signature inputs are gameID, secureSessionID, email, hashed password, type and
        // timestamp, in this order. The timestamp is the current time in milliseconds as text and
        // is also sent as its own parameter.
        String sig = AI.jdwp(new String[]{gameID, secureSessionID, email, p, type, timeStamp});
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionID", sessionID);
        params.put("userID", userID);
        params.put("secureSessionID", secureSessionID);
        params.put("gameID", gameID);
        params.put("type", type);
        params.put("timestamp", timeStamp);
        params.put("u", email);
        params.put("p", p);
        params.put("sig", sig);
        params.put("ver", AI.prt("1.2.3"));
        return params;
    }

    @Override
    public String getType() {
        return "email";
    }

    @Override
    public String getTypeName() {
        return "Email";
    }
}
