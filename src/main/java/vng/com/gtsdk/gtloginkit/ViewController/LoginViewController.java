/*
 * Configures the base login screen for this SDK: layout, localized labels, version text, language
 * and help buttons, a fixed catalogue of login channels, and how each channel button is built. The
 * constructor sets the user URL in Utils and requests the country. Channel data lives in the
 * static s_loginChannels, which is filled only while it is null, so later instances reuse it.
 * getLoginButton is called per channel with its row position and swaps in a dimmed guest button on
 * the last row.
 */
package vng.com.gtsdk.gtloginkit.ViewController;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.enums.LoginButtonMode;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.view.GTLoginButton;

public class LoginViewController extends BaseLoginViewController {

    public LoginViewController() {
        super(R.layout.ggid_login_form);
        Utils.setUserURL("https://user.example");
        // Get country
        this.getCountry();
    }

    @Override
    protected void setupLocalizable() {
        TextView lbl;

        lbl = view.findViewById(R.id.lblTitle);
        lbl.setText(R.string.ggid_login_form_title);

        lbl = view.findViewById(R.id.lblDes);
        lbl.setText(R.string.ggid_login_form_description);

        lbl = view.findViewById(R.id.lblVersion);
        // The version comes from GTSDK at display time, so the label follows the running SDK.
        lbl.setText(String.format("Version: %s", GTSDK.getVersion()));

        ImageView btnLanguage = view.findViewById(R.id.btn_language);
        // Both image buttons send clicks to this controller, the same listener that getLoginButton
        // gives every channel button.
        btnLanguage.setOnClickListener(this);
        btnLanguage.setImageResource(R.drawable.ggid_ic_globe);

        ImageView btnHelp = view.findViewById(R.id.btn_help);
        btnHelp.setOnClickListener(this);
        btnHelp.setImageResource(R.drawable.ggid_ic_chat_help);
    }

    @Override
    protected void setupSupportView() {
    }

    @Override
    protected void initLoginChannelData() {
        // An array that is already set is kept, so edits to this list show only when
        // s_loginChannels starts out null.
        if(s_loginChannels == null) {
            // set list login channel
            s_loginChannels = new LoginInfo[] {
                    new LoginInfo(1,
                            "FB",
                            "Facebook",
                            R.drawable.ggid_ic_facebook,
                            "Facebook",
                            R.drawable.ggid_draw_white_button,
                            "FacebookLoginAdapter",
                            R.color.ggid_black_text
                    ),
                    new LoginInfo(3,
                            "GG",
                            "Google",
                            R.drawable.ggid_ic_google,
                            "Google",
                            R.drawable.ggid_draw_white_button,
                            "GoogleLoginAdapter",
                            R.color.ggid_black_text
                    ),
                    new LoginInfo(5,
                            "GU",
                            "Guest",
                            R.drawable.ggid_ic_playnow,
                            Utils.getString(R.string.playNow),
                            R.drawable.ggid_draw_playnow_button,
                            "GuestLoginAdapter",
                            R.color.white_text
                    ),
                    new LoginInfo(6,
                            "LINE",
                            "Line",
                            R.drawable.ggid_ic_playnow,
                            "Zalo",
                            R.color.bg_facebook,
                            "LineLoginAdapter",
                            R.color.white_text
                    ),
                    new LoginInfo(7,
                            "AP",
                            "Apple",
                            R.drawable.ggid_ic_apple,
                            Utils.getString(R.string.signInWithApple),
                            R.drawable.ggid_draw_white_button,
                            "AppleLoginAdapter",
                            R.color.ggid_black_text
                    ),
                    new LoginInfo(8,
                            "EM",
                            "Email",
                            R.drawable.ic_email,
                            "Email",
                            R.drawable.draw_email_button,
                            "EmailLoginAdapter",
                            R.color.white_text
                    ),
                    new LoginInfo(9,
                            "CM",
                            "Ciam",
                            R.drawable.ic_ciam,
                            "VNG ID",
                            R.drawable.draw_ciam_button,
                            "CiamLoginAdapter",
                            R.color.white_text
                    ),
                    new LoginInfo(4,
                    "ZM",
                    "Zing",
                    R.drawable.ggid_ic_zingid,
                    "ZingID",
                    R.drawable.ggid_draw_zing_button,
                    "ZingLoginAdapter",
                    R.color.white_text
                    ),
                    new LoginInfo(2,
                            "ZL",
                            "Zalo",
                            R.drawable.ic_play_zalo,
                            "Zalo",
                            R.drawable.draw_zalo_button,
                            "ZaloLoginAdapter",
                            R.color.white_text
                    ),
                    new LoginInfo(10,
                            "GGID",
                            "GGID",
                            R.drawable.ggid_ic_account,
                            Utils.getString(R.string.sign_in_with_ggid),
                            R.drawable.ggid_draw_ggid_button,
                            "GGIDLoginAdapter",
                            R.color.white_text
                    )
            };
        }
    }

    @Override
    protected GTLoginButton getLoginButton(Context context, LoginInfo loginInfo, int line, int i, int totalLines) {
        // Every channel starts as a GGID_PROMOTE button at its row and index.
        GTLoginButton btn = new GTLoginButton(context, loginInfo, LoginButtonMode.GGID_PROMOTE,line,i);
        if (loginInfo.type.equals("GU") && line == totalLines-1) {
            // show play now
            LoginInfo dimModePlayNowInfo = new LoginInfo(5,
                    "GU",
                    "Guest",
                    R.drawable.ggid_ic_chevron_right,
                    Utils.getString(R.string.playNow),
                    R.drawable.ggid_draw_playnow_dim_button,
                    "GuestLoginAdapter",
                    R.color.play_now_dim_color);
            btn = new GTLoginButton(context, dimModePlayNowInfo, LoginButtonMode.GGID_DIM,line,i);
        }
        // The click listener is set after any replacement, so whichever button is returned routes
        // clicks to this controller.
        btn.setOnClickListener(this);
        return btn;
    }
}
