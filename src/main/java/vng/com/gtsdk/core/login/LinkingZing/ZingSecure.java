/*
 * Collects a Zing account name and password from a linking form and turns them into signed request
 * parameters. initView must run first: it binds the buttons and the two text fields from the given
 * view and keeps the UserInfo whose userId and sessionId are sent later. checkCondition reads both
 * fields and stores the password in a field. getParams reads that stored password, not the text
 * field, so checkCondition has to run before getParams for the current input to be hashed and
 * sent.
 */
package vng.com.gtsdk.core.login.LinkingZing;

import android.text.TextUtils;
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

public class ZingSecure implements ISecure {

    private EditText mUserNameEdt;
    private EditText mUserPassEdt;
    private Button btnCancel;
    private Button btnAgree;
    private String password;
    private UserInfo mUserInfo;

    @Override
    public void initView(View view, UserInfo userInfo) {
        mUserInfo = userInfo;
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnAgree = (Button)view.findViewById(R.id.btnContinue);
        mUserNameEdt = (EditText)view.findViewById(R.id.txtAccount);
        mUserPassEdt = (EditText)view.findViewById(R.id.txtPassword);
        TextView lblTitle = (TextView)view.findViewById(R.id.lblTitle);
        // The title is filled from getTypeName, so the form reads as linking with "ZingID".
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

    /**
     * Returns null when both fields are filled, otherwise a message to show. As a side effect it
     * captures the password that getParams hashes.
     */
    @Override
    public String checkCondition() {
        String userName = mUserNameEdt.getText().toString();
        password = mUserPassEdt.getText().toString();
        String result = null;
        if (TextUtils.isEmpty(userName)) {
            result = Utils.getString(R.string.enterAccountMessage);
        }

        // The password is only checked when the account check passed, so an empty account and an
        // empty password produce just the account message.
        if (TextUtils.isEmpty(result) && TextUtils.isEmpty(password)) {
            result = Utils.getString(R.string.enterPasswordMessage);
        }

        return result;
    }

    @Override
    public HashMap<String, String> getParams(String secureSessionID) {
        String u = mUserNameEdt.getText().toString();
        String userID = mUserInfo.userId;
        String sessionID = mUserInfo.sessionId;
        String gameID = GTSDK.shared.gameInfo.gameID;
        String timestamp = System.currentTimeMillis() + "";
        // The password is sent only as its MD5 hash, and the same hash goes into the signature.
        String p = Utils.md5(password);
        String type = getType();

        // The signature covers gameID, secureSessionID, u, p, type and timestamp in that order.
        // userID and sessionID are sent but are not part of it.
        String sig = AI.jdwp(new String[]{
                gameID,
                secureSessionID,
                u,
                p,
                type,
                timestamp
        });

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionID", sessionID);
        params.put("userID", userID);
        params.put("secureSessionID", secureSessionID);
        params.put("gameID", gameID);
        params.put("type", type);
        params.put("timestamp", timestamp);
        params.put("u", u);
        params.put("p", p);
        params.put("sig", sig);
        params.put("ver", AI.prt("1.2.3"));

        return params;
    }

    @Override
    public String getType() {
        // "zing" is also SecureChannel.ZING's name, so SecureChannel.create("zing") resolves to
        // the channel that uses this class.
        return "zing";
    }

    @Override
    public String getTypeName() {
        return "ZingID";
    }

}
