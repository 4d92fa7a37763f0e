/*
 * Shows the registration form and forwards valid input to the login form's listener through
 * register. Validation runs the email check, then the password check, then the retype check, and
 * stops at the first message. On failure it shows an alert and hides the hub. Back only dismisses
 * this controller rather than calling onCancel.
 */
package vng.com.gtsdk.gtloginkit.ViewController;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;

public class EmailRegisterViewController extends ViewController {
    private EmailLoginViewController.EmailLoginViewControllerListener listener;
    private EditText txtEmail;
    private EditText txtPass;
    private EditText txtRePass;

    public EmailRegisterViewController(EmailLoginViewController.EmailLoginViewControllerListener listener) {
        super(R.layout.gt_email_register_form);
        this.allowBackButton = true;
        this.listener = listener;

        // Setupview
        View btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.dismissController();
            }
        });

        Button btnRegister = view.findViewById(R.id.btnRegister);
        btnRegister.setText(R.string.register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.showHub();
                // The email is trimmed, but the password is kept as typed, so spaces count toward
                // it.
                String email = EmailRegisterViewController.this.txtEmail.getText().toString().trim();
                String pass = EmailRegisterViewController.this.txtPass.getText().toString();

                String message = Utils.checkEmail(email);
                if(message == null) {
                    message = Utils.checkPassword(pass);
                    if(message == null) {
                        // The retyped password is read only after the email and password pass.
                        String rePass = EmailRegisterViewController.this.txtRePass.getText().toString();
                        message = Utils.confirmPassword(pass,rePass);
                    }
                }

                if(message != null) {
                    Utils.showAlert(message);
                    GTSDK.shared.hideHud();
                } else {
                    // The hub shown above is not hidden on this path.
                    listener.register(email,pass);
                }
            }
        });
    }

    @Override
    protected void setupLocalizable() {
        txtEmail = view.findViewById(R.id.txtEmail);
        txtEmail.setHint(R.string.enterEmail);

        txtPass = view.findViewById(R.id.txtPassword);
        txtPass.setHint(R.string.enterPassword);

        txtRePass = view.findViewById(R.id.txtRePassword);
        txtRePass.setHint(R.string.reEnterPassword);
    }
}
