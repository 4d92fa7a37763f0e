/*
 * Builds the support screen, offering guest-account recovery always and account protection only
 * when the condition below holds. One button is added per server-listed support channel that
 * matches a built entry, in the channel list's order. A click opens the protect or recovery form,
 * chosen by the entry's negative code. setupLocalizable sets the labels and makes the back control
 * dismiss the controller.
 */
package vng.com.gtsdk.core.support.ViewController;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.UserInfo;

public class SupportViewController extends ViewController {

    /**
     * Shared by all instances and rebuilt by every constructor call; getSupportInfo reads it, so
     * it must be filled before any lookup.
     */
    private static LoginInfo[] s_supportInfos = null;
    /**
     * Stored as each entry's intType so the click handler can tell the two actions apart.
     */
    private static int PROTECT_ACCOUNT = -100;
    private static int RECOVERY_ACCOUNT = -101;

    /**
     * Case-insensitive linear search on type, returning the first match or null, which makes the
     * constructor skip that channel.
     */
    private static LoginInfo getSupportInfo(String type) {
        for (LoginInfo info : s_supportInfos) {
            if (info.type.compareToIgnoreCase(type) == 0) {
                return info;
            }
        }
        return null;
    }

    public SupportViewController(int layoutID) {
        super(layoutID);
        UserInfo userInfo = UserInfo.loadUserWithType(5);
        int type = Utils.loadInt("lastLoginType");
        // Offer account protection only to an unlinked guest that is currently logged in
        if (userInfo != null && !userInfo.map && GTSDK.currentUserInfo() != null && type == 5) {
            s_supportInfos = new LoginInfo[]{
                    new LoginInfo(PROTECT_ACCOUNT, "PA", "Protect Account", -1, Utils.getString(R.string.secureGuestAccount), -1, "", R.color.white_text), new LoginInfo(RECOVERY_ACCOUNT, "RA", "Recovery Account", -1, Utils.getString(R.string.restoreGuestAccount), -1, "", R.color.white_text)};
        } else {
            s_supportInfos = new LoginInfo[]{new LoginInfo(RECOVERY_ACCOUNT, "RA", "Recovery Account", -1, Utils.getString(R.string.restoreGuestAccount), -1, "", R.color.white_text)};
        }
        float density = GTSDK.shared.density;
        // 5 dp in pixels, e.g. density 2.0 gives a 10 px margin above and below each button.
        int pad = (int) (5 * density);
        LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
        String[][] array = BootInfo.shared.supportChannels;

        // One params object serves every button: full width, 40 dp tall (80 px at density 2.0),
        // weight 1.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density), 1);
        params.setMargins(0, pad, 0, pad);
        // A channel whose first element names no built entry, such as protection when only
        // recovery was built, adds no button.
        for (String[] ss : array) {
            // Final so the click listener below can capture it.
            final LoginInfo info = getSupportInfo(ss[0]);
            if (info != null) {
                Button btn = new Button(Utils.getContext());
                btn.setBackgroundResource(R.drawable.draw_button);
                btn.setText(info.title);
                btn.setTextColor(Color.WHITE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.printLog("Support adapter: " + info.adapter);

                        // Values other than the two codes do nothing.
                        if (info.intType == PROTECT_ACCOUNT) {
                            GTLoginManager.showProtectGuestForm(false);
                        } else if (info.intType == RECOVERY_ACCOUNT) {
                            GTLoginManager.showRecoveryGuestForm();
                        }
                    }
                });
                content.addView(btn, params);
            }
        }
    }

    @Override
    protected void setupLocalizable() {
        allowBackButton = true;
        TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        lblTitle.setText(R.string.support);
        TextView lblBack = (TextView) view.findViewById(R.id.tvBack);
        lblBack.setText(R.string.backMessage);
        View btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.dismissController();
            }
        });
    }
}
