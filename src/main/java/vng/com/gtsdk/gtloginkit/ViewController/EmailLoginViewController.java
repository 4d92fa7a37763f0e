/*
 * Shows the email sign-in form and passes validated credentials to the listener supplied by the
 * caller. The login button checks the email first and then the password, shows the first failure
 * as an alert and hides the hub; only valid input reaches listener.login. The register button
 * pushes EmailRegisterViewController with the same listener, so both forms report to one place.
 * Both the back button and the system back press map to listener.onCancel.
 */
package vng.com.gtsdk.gtloginkit.ViewController;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.forgot.adapter.EmailForgotPasswordAdapter;
import vng.com.gtsdk.core.helper.Utils;

public class EmailLoginViewController extends ViewController {
    private EditText txtEmail;
    private EditText txtPass;

    /**
     * Shared with the register form; the button handlers call it without a null check, so callers
     * must pass a listener.
     */
    private EmailLoginViewControllerListener listener;

    public EmailLoginViewController(EmailLoginViewControllerListener listener) {
        super(R.layout.gt_email_login_form);
        this.allowBackButton = true;
        this.listener = listener;

        // Setupview
        View btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailLoginViewController.this.listener.onCancel();
            }
        });

        TextView lblForgot = view.findViewById(R.id.lblForgot);
        lblForgot.setText(R.string.forgetPassword);
        lblForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTLoginManager.showForgotPasswordForm(new EmailForgotPasswordAdapter());
            }
        });

        Button btnLogin = view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.showHub();
                // The text fields are bound in setupLocalizable rather than the constructor, so
                // this handler relies on that having run before any click.
                String email = EmailLoginViewController.this.txtEmail.getText().toString();
                String pass = EmailLoginViewController.this.txtPass.getText().toString();

                String message = Utils.checkEmail(email);
                if(message == null) {
                    message = Utils.checkPassword(pass);
                }

                if(message != null) {
                    Utils.showAlert(message);
                    GTSDK.shared.hideHud();
                } else {
                    // The hub shown above stays up on this path; it is hidden only on a validation
                    // failure.
                    EmailLoginViewController.this.listener.login(email,pass);
                }
            }
        });

        Button btnRegister = view.findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.presentController(new EmailRegisterViewController(listener));
            }
        });
    }

    @Override
    public boolean handleBackPressed() {
        if(this.listener != null) {
            this.listener.onCancel();
            // Returning true marks the back press as handled; with no listener it is left
            // unhandled.
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void setupLocalizable() {
        TextView lblTitle = view.findViewById(R.id.lblTitle);
        lblTitle.setText(R.string.signInWithEmail);

        TextView lblBack = view.findViewById(R.id.tvBack);
        lblBack.setText(R.string.backMessage);

        txtEmail = view.findViewById(R.id.txtEmail);
        txtEmail.setHint(R.string.enterEmail);

        // Prefills the email stored under "Email"; the field stays empty when nothing was stored.
        String latestEmail = Utils.loadString("Email");
        if(latestEmail != null) {
            txtEmail.setText(latestEmail);
        }

        txtPass = view.findViewById(R.id.txtPassword);
        txtPass.setHint(R.string.enterPassword);
    }

    public interface EmailLoginViewControllerListener {
        void login(String email, String password);
        void register(String email, String password);
        void onCancel();
    }
}
