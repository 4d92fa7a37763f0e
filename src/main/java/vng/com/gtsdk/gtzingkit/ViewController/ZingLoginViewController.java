/*
 * Shows the Zing sign-in form, checks that the account and password are filled in, and hands them
 * to a listener. The same listener receives cancel from the on-screen back control and from the
 * system back press. setupLocalizable binds the two input fields and prefills the account with the
 * saved "ZingUserName", so it must run before the login button is tapped.
 */
package vng.com.gtsdk.gtzingkit.ViewController;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;

public class ZingLoginViewController extends ViewController {

    private ZingLoginViewControllerListener listener;

    private EditText txtAccount;
    private EditText txtPass;

    public ZingLoginViewController(ZingLoginViewControllerListener listenerDelegate) {
        super(R.layout.gt_zing_login_form);
        allowBackButton = true;
        this.listener = listenerDelegate;

        View btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });


        Button btnLogin = view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hub is shown before validation. Each failing branch hides it again, while
                // the success path leaves it showing when it hands off to listener.login.
                GTSDK.shared.showHub();
                String account = ZingLoginViewController.this.txtAccount.getText().toString();
                String pass = ZingLoginViewController.this.txtPass.getText().toString();

                if (TextUtils.isEmpty(account)) {
                    String message = Utils.getString(vng.com.gtsdk.gtzingkit.R.string.enterAccountMessage);
                    Utils.showAlert(message);
                    GTSDK.shared.hideHud();
                } else if (TextUtils.isEmpty(pass)) {
                    String message = Utils.getString(vng.com.gtsdk.gtzingkit.R.string.enterPasswordMessage);
                    Utils.showAlert(message);
                    GTSDK.shared.hideHud();
                } else {
                    listener.login(account, pass);
                }
            }
        });
    }

    public interface ZingLoginViewControllerListener {
        void onCancel();
        void login(String account, String pass);

    }

    @Override
    public boolean handleBackPressed() {
        // Back is consumed only when a listener is set; otherwise returning false reports the
        // press as not handled.
        if(this.listener != null) {
            this.listener.onCancel();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void setupLocalizable() {
        TextView lblTitle = view.findViewById(R.id.lblTitle);
        lblTitle.setText(R.string.signInWithZing);

        TextView lblBack = view.findViewById(R.id.tvBack);
        lblBack.setText(R.string.backMessage);

        txtAccount = view.findViewById(R.id.txtAccount);
        txtAccount.setHint(R.string.enterAccountName);

        // Only a null result skips the prefill; a stored value is shown as it is.
        String latestUserName = Utils.loadString("ZingUserName");
        if(latestUserName != null) {
            txtAccount.setText(latestUserName);
        }

        txtPass = view.findViewById(R.id.txtPassword);
        txtPass.setHint(R.string.enterPassword);
    }
}
