/*
 * Ties each login button style to the layout resource that draws it, which getLayout returns.
 */
package vng.com.gtsdk.core.enums;

import vng.com.gtsdk.R;

public enum LoginButtonMode {
    DEFAULT(R.layout.gt_button_icon),
    GGID_PROMOTE(R.layout.ggid_button_icon),
    GGID_DIM(R.layout.ggid_button_playnow_dim_mode);

    private final int layout;

    LoginButtonMode(int layout) {
        this.layout = layout;
    }

    public int getLayout() {
        return layout;
    }
}
