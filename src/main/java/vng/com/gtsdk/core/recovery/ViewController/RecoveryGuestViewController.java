/*
 * Screen for restoring a guest account from an email and password. setupLocalizable labels and
 * binds the views, wires the forgot-password and back actions, and makes this controller the agree
 * button's click handler. onClick checks the input and passes it to a recovery adapter chosen from
 * the game configuration, along with the public listener that callers are expected to set before
 * the button is pressed.
 */
package vng.com.gtsdk.core.recovery.ViewController;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.forgot.adapter.GuestForgotPasswordAdapter;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.recovery.adapter.RecoveryGuestAdapter;

public class RecoveryGuestViewController extends ViewController implements View.OnClickListener {

    /**
     * Passed unchanged to the adapter's recovery call, which reports the restored user through it.
     */
    public LoginListener listener;

    private EditText txtEmail;
    private EditText txtPassword;

    private RecoveryGuestAdapter adapter;

    public RecoveryGuestViewController(int layoutID) {
        super(layoutID);
    }

    @Override
    protected void setupLocalizable() {
        allowBackButton = true;

        TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        lblTitle.setText(R.string.restoreAccount);

        TextView lblForgot = (TextView) view.findViewById(R.id.lblForgot);
        lblForgot.setText(R.string.forgetPassword);
        lblForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTLoginManager.showForgotPasswordForm(new GuestForgotPasswordAdapter());
            }
        });

        // Both fields are kept so onClick can read the current text when agree is tapped.
        txtEmail = (EditText) view.findViewById(R.id.txtEmail);
        txtEmail.setHint(R.string.enterEmail);

        txtPassword = (EditText) view.findViewById(R.id.txtPassword);
        txtPassword.setHint(R.string.enterPassword);

        Button btnAgree = (Button) view.findViewById(R.id.btnAgree);
        btnAgree.setText(R.string.agree);
        // With this controller as the handler, a tap on agree runs onClick below.
        btnAgree.setOnClickListener(this);

        View btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.dismissController();
            }
        });

        TextView lblBack = (TextView) view.findViewById(R.id.tvBack);
        lblBack.setText(R.string.backMessage);
    }

    @Override
    public void onClick(View v) {
        String email = txtEmail.getText().toString();
        String password = txtPassword.getText().toString();

        // The email check runs first, and the password message is only used when the email passes,
        // so just one alert appears; with an empty email and an empty password, only the email
        // message is shown.
        String message = Utils.checkEmail(email);
        if (message == null && TextUtils.isEmpty(password)) {
            message = Utils.getString(R.string.enterPasswordMessage);
        }

        if (message != null) {
            Utils.showAlert(message);
        } else {
            // A fresh adapter is built on each valid tap from gameInfo.adapterRecoverAccount; the
            // field only holds the most recent one.
            adapter = GTLoginManager.initAdapterRecoverAccount(GTSDK.shared.gameInfo.adapterRecoverAccount);
            adapter.recovery(email, password, listener);
        }
    }

}
