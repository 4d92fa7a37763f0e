/*
 * A login option view that inflates the layout chosen by its LoginButtonMode into itself, then
 * fills the title, text colour, icon and background from a LoginInfo. The line and index given at
 * construction are only stored and returned. setPaddingLeft and setCenter adjust the already bound
 * title and icon views afterwards.
 */
package vng.com.gtsdk.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.enums.LoginButtonMode;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.LoginInfo;

public class GTLoginButton extends LinearLayout {

    public LoginInfo loginInfo;
    private LoginButtonMode btnMode;
    private TextView lblTitle;
    private ImageView imgIcon;
    private int line;
    private int index;

    public GTLoginButton(Context context, LoginInfo loginInfo, LoginButtonMode btnMode, int line, int index) {
        super(context);

        this.loginInfo = loginInfo;
        this.btnMode = btnMode;
        this.line = line;
        this.index = index;


        // Must run before the findViewById calls below, since those views come from the inflated
        // layout.
        setupLayout(context);
        lblTitle = (TextView) findViewById(R.id.lblTitle);
        lblTitle.setText(loginInfo.title);
        lblTitle.setTextColor(getResources().getColor(loginInfo.textColor));

        imgIcon = (ImageView) findViewById(R.id.imageView);
        // An icon of -1 means no icon, and the image view is set to GONE so it takes no space.
        if (loginInfo.icon != -1)
            imgIcon.setImageResource(loginInfo.icon);
        else
            imgIcon.setVisibility(GONE);

        // backgroundColor is passed as a resource id, not as a colour value.
        setBackgroundResource(loginInfo.backgroundColor);
    }

    public int getLine() {
        return line;
    }

    public int getIndex() {
        return index;
    }

    private void setupLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated layout as a child of this button.
        inflater.inflate(btnMode.getLayout(), this, true);
    }

    public void setPaddingLeft(float dp) {
        Resources r = getResources();
        // Converts dp to pixels, e.g. 10 dp on a 2.0-density screen gives 20 px; any fraction is
        // truncated below.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());

        lblTitle.setPadding((int) px, 0, 0, 0);
    }

    /**
     * Hides the title and makes the icon a square of size_in_dp centred both ways, using
     * RelativeLayout params.
     */
    public void setCenter() {
        lblTitle.setVisibility(GONE);

        //icon
        int dimen = (int)Utils.getContext().getResources().getDimension(R.dimen.size_in_dp);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimen, dimen);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        imgIcon.setLayoutParams(params);
    }


}
