/*
 * Drives the screen that lets a guest player attach an email and password to the account. setup
 * binds the agree and back controls, and the agree handler reads the text fields bound in
 * setupLocalizable. It validates input locally, calls the protect-account adapter's mappingGuest,
 * and maps the server returnCode to alerts. Codes 1 and 2 lead, after the user confirms, to
 * handleProtect, which marks the user info as mapped, saves it and passes it to
 * GTLoginManager.secureAccount. The auto flag decides whether the back control continues to
 * secureAccount without mapping or simply dismisses the controller.
 */
package vng.com.gtsdk.core.protect.ViewController;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.protect.adapter.ProtectGuestAdapter;
import vng.com.gtsdk.core.view.GTDialog;

public class ProtectGuestViewController extends ViewController {

    /**
     * When true the screen cannot be left with the back button and the back control continues
     * login instead of closing.
     */
    private boolean isAuto;
    private UserInfo userInfo;
    private ProtectGuestAdapter adapter;

    protected LoginListener listener;

    /**
     * Set on each agree click; handleProtect reads userInfo through it, so it only works after a
     * click has happened.
     */
    private ProtectGuestViewController self = null;

    public ProtectGuestViewController(int layoutID) {
        super(layoutID);
    }

    public void setup(boolean auto, UserInfo userInfo, LoginListener listener) {

        isAuto = auto;
        this.userInfo = userInfo;
        this.listener = listener;

        // The adapter is chosen by the game's configured adapterProtectAccount value and performs
        // the network mapping.
        adapter = GTLoginManager.initAdapterProtectAccount(GTSDK.shared.gameInfo.adapterProtectAccount);

        Button btnAgree = (Button) view.findViewById(R.id.btnAgree);
        btnAgree.setText(R.string.agree);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The hub is shown first, and each outcome below hides it again: validation
                // failure, a server response, or a request failure.
                GTSDK.shared.showHub();
                self = ProtectGuestViewController.this;
                final String email = self.txtEmail.getText().toString().trim();
                final String pass = self.txtPass.getText().toString();

                // Checks run as email, password, then confirmation, stopping at the first non-null
                // result, which is the error text to show; email is trimmed but password is not,
                // so spaces count in the password.
                String message = Utils.checkEmail(email);
                if (message == null) {
                    message = Utils.checkPassword(pass);
                    if (message == null) {
                        final String confirmPass = self.txtRePass.getText().toString();
                        message = Utils.confirmPassword(pass, confirmPass);
                    }
                }

                if (message != null) {
                    Utils.showAlert(message);
                    GTSDK.shared.hideHud();
                } else {
                    self.adapter.mappingGuest(email, pass, new RequestListener() {
                        @Override
                        public void success(JSONObject data) {
                            try {
                                int returnCode = data.getInt("returnCode");

                                // Code 1 shows a localized success message with the email; for
                                // gameID gnm, ignoring case, the forget-password text is used
                                // instead.
                                if (returnCode == 1)
                                {
                                    String title = Utils.getString(R.string.notice);
                                    String mess = Utils.getString(R.string.protectGuestSuccessfullyMessage, email);
                                    if (GTSDK.shared.gameInfo.gameID.equalsIgnoreCase("gnm")) {
                                        mess = Utils.getString(R.string.forgetPasswordSuccessfullyMessage, email);
                                    }
                                    String btnOK = Utils.getString(R.string.ok);

                                    Utils.showAlert(title, mess, btnOK, new GTDialog.GTDialogAction() {
                                        @Override
                                        public void handle() {
                                            handleProtect(email);
                                        }
                                    });

                                } else if (returnCode == 2)
                                {
                                    // Code 2 also completes protection but shows the server's own
                                    // text; optString gives an empty string rather than throwing
                                    // if it is absent.
                                    String message = data.optString("message");
                                    Utils.showAlert(message, R.string.ok, new GTDialog.GTDialogAction() {
                                        @Override
                                        public void handle() {
                                            handleProtect(email);
                                        }
                                    });

                                } else if (returnCode == -2)
                                {
                                    // For -2, a message containing @ is wrapped in the
                                    // invalid-info template, otherwise shown as is; getString
                                    // throws when message is missing, which lands in the catch
                                    // below.
                                    String message = data.getString("message");

                                    if (message.contains("@")) {
                                        Utils.showAlert(Utils.getString(R.string.invalidInfoFormatMessage, message));

                                    } else {
                                        Utils.showAlert(message);
                                    }
                                }
                                else {
                                    // Any other code only shows the server message and leaves the
                                    // account unchanged.
                                    String message = data.getString("message");
                                    Utils.showAlert(message);
                                }

                            } catch (Exception ex) {
                                Utils.throwException(ex);
                            }
                            GTSDK.shared.hideHud();
                        }

                        @Override
                        public void fail(Error error) {
                            Utils.showAlert(error.getMessage());
                            GTSDK.shared.hideHud();
                        }
                    });
                }
            }
        });

        TextView lblBack = (TextView) view.findViewById(R.id.tvBack);
        // In auto mode the back arrow is hidden and the label's left margin removed so the
        // Continue text sits flush, and allowBackButton is cleared.
        if (auto) {
            allowBackButton = false;
            lblBack.setText(R.string.Continue);
            ImageView imgBack = (ImageView) view.findViewById(R.id.imgBack);
            imgBack.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lblBack.getLayoutParams();
            params.leftMargin = 0;
            lblBack.setLayoutParams(params);

        } else {
            allowBackButton = true;
            lblBack.setText(R.string.backMessage);
        }

        View btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In auto mode the account is secured with the userInfo passed to setup, which has
                // not been mapped.
                if (auto) {
                    GTLoginManager.secureAccount(userInfo);
                } else {
                    GTSDK.shared.dismissController();
                }
            }
        });
    }

    /**
     * The mapping is saved before secureAccount, so the stored user info already carries the email
     * when login continues.
     */
    private void handleProtect(String email) {
        // return code 1, 2
        self.userInfo.map = true;
        self.userInfo.email = email;
        self.userInfo.save();
        GTLoginManager.secureAccount(self.userInfo);
    }

    protected void setupLocalizable() {
        TextView lbl = (TextView) view.findViewById(R.id.lblTitle);
        lbl.setText(R.string.protectGuestAccount);

        txtEmail = (TextView) view.findViewById(R.id.txtEmail);
        txtEmail.setHint(R.string.enterEmail);

        txtPass = (TextView) view.findViewById(R.id.txtPassword);
        txtPass.setHint(R.string.enterPassword);

        txtRePass = (TextView) view.findViewById(R.id.txtRePassword);
        txtRePass.setHint(R.string.reEnterPassword);
    }

    /**
     * Bound in setupLocalizable and read by the agree handler; null until setupLocalizable has
     * run.
     */
    private TextView txtEmail, txtPass, txtRePass;
}
