/*
 * Screen for recovering a password by email. setupLocalizable binds the text and listeners once
 * the view exists. Tapping Agree checks the typed address and hands it to the injected
 * ForgotPasswordAdapter, which does the network work. The adapter decides which endpoint is used,
 * so the same screen serves both email and guest accounts.
 */
package vng.com.gtsdk.core.forgot.ViewController;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.forgot.adapter.ForgotPasswordAdapter;
import vng.com.gtsdk.core.helper.Utils;

public class ForgotPasswordViewController extends ViewController implements View.OnClickListener {

    private EditText txtEmail;
    private ForgotPasswordAdapter adapter;

    public ForgotPasswordViewController(int layoutID, ForgotPasswordAdapter adapter) {
        super(layoutID);
        this.adapter = adapter;
    }

    /**
     * Needs the inherited view to be inflated already, since every lookup reads from it. It also
     * keeps the txtEmail reference that onClick reads later.
     */
    @Override
    protected void setupLocalizable() {
        allowBackButton = true;

        TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        lblTitle.setText(R.string.forgetPassword);

        txtEmail = (EditText) view.findViewById(R.id.txtEmail);
        txtEmail.setHint(R.string.enterEmail);

        TextView lblMessage = (TextView) view.findViewById(R.id.lblMessage);
        lblMessage.setText(R.string.recoveryAccountMessage);

        Button btnAgree = (Button) view.findViewById(R.id.btnAgree);
        btnAgree.setText(R.string.agree);
        btnAgree.setOnClickListener(this);

        // The back control closes the whole controller through the shared SDK rather than going
        // back a step inside this screen.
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

    /**
     * Only the Agree button is given this listener. A null result from checkEmail counts as a
     * valid address; any other result is shown as an alert, and no request is sent.
     */
    @Override
    public void onClick(View v) {
        String email = txtEmail.getText().toString();
        String message = Utils.checkEmail(email);
        if (message == null) adapter.submit(email); else
            Utils.showAlert(message);
    }
}
