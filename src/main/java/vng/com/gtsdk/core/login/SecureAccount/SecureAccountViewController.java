/*
 * Shows the secure channels as a grid of buttons, two per row, and opens the linking screen for
 * the tapped one. The constructor inflates the layout through super, keeps the user, session ID
 * and listener, and then builds the rows into the content layout. The listener is handed on to
 * LinkingViewController unchanged, so linking results go to it, not to this controller.
 */
package vng.com.gtsdk.core.login.SecureAccount;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.enums.LoginButtonMode;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.LinkingListener;
import vng.com.gtsdk.core.login.LinkingViewController;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.view.GTLoginButton;

public class SecureAccountViewController extends ViewController implements View.OnClickListener{

    private final LinearLayout llContent;
    private final LinkingListener mLinkingListner;
    private final UserInfo mUserInfo;
    private final String mSecureSessionID;

    public SecureAccountViewController(ArrayList<String> secureChannels, String secureSessionID, UserInfo userInfo, LinkingListener listner) {
        super(R.layout.pass_secure_account_view_controller);
        mUserInfo = userInfo;
        mSecureSessionID = secureSessionID;
        mLinkingListner = listner;
        // view must already hold the inflated layout here, which the super constructor call
        // provides, and initUI depends on llContent.
        llContent = (LinearLayout)view.findViewById(R.id.content);

        initUI(secureChannels);
    }

    @Override
    public void setupLocalizable() {

    }

    private void initUI(ArrayList<String> secureChannels) {
        // i steps by two and each row takes items i and i+1. For example, 5 channels give rows
        // [0,1], [2,3] and [4]; the break at the list end stops the last row of an odd-sized list
        // after one button.
        for (int i = 0; i < secureChannels.size(); i+=2) {
            LinearLayout subContent = new LinearLayout(Utils.getActivity());
            subContent.setOrientation(LinearLayout.HORIZONTAL);
            subContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            float density = GTSDK.shared.density;
            // Every button gets weight 1, so buttons in one row share its width equally and a lone
            // last button fills its row. The buttons are 40 density units tall with 5-unit
            // margins.
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40f * density), 1);
            int margin = (int)(5f * density);
            buttonParams.setMargins(margin, margin, margin, margin);

            for (int j = i; j < i + 2 ; j++) {
                if (j == secureChannels.size()) {
                    break;
                }
                String name = secureChannels.get(j);
                // i/2 is the row index and j - i the column, 0 or 1.
                LinearLayout button = createButton(name, i/2, j - i);
                subContent.addView(button, buttonParams);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llContent.addView(subContent, layoutParams);
        }
    }

    /**
     * Names with a known LoginInfo become GTLoginButtons. Other names get a plain icon layout
     * labelled with the raw name.
     */
    private LinearLayout createButton(String name, int indexH, int indexW) {
        LinearLayout linearLayout;
        LoginInfo loginInfo = Utils.getLoginInfoFromName(name);
        if (loginInfo != null) {
            linearLayout = new GTLoginButton(Utils.getActivity(), loginInfo, LoginButtonMode.DEFAULT, indexH, indexW);
        }
        else {
            linearLayout = (LinearLayout)Utils.createView(R.layout.pass_secure_button_icon);
            TextView textView = (TextView)linearLayout.findViewById(R.id.lblTitle);
            textView.setText(name);
        }
        int id = SecureChannel.getButtonID(name);
        linearLayout.setId(id);

        // Buttons for names outside SecureChannel get OTHER_ID and no click listener, so they are
        // display only.
        if (id != SecureChannelEnum.OTHER_ID.value()) {
            linearLayout.setOnClickListener(this);
        }

        return linearLayout;
    }

    @Override
    public void onClick(View v) {
        // Only GTLoginButton clicks open a linking screen. A plain-layout button that still has a
        // channel ID gets the listener, but its click does nothing here.
        if (v instanceof GTLoginButton) {
            GTLoginButton button = (GTLoginButton)v;

            GTSDK.shared.presentController(
                new LinkingViewController(
                    mUserInfo,
                    mSecureSessionID,
                    SecureChannel.create(button.loginInfo.name.toLowerCase()),
                    mLinkingListner)
            );
        }
    }
}
