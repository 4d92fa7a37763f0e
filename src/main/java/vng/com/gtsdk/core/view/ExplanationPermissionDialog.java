/*
 * Shows a full-screen, non-cancelable disclosure dialog with an agree button and a deny button,
 * and reports the choice to an ExplanationListener along with an AppsFlyer custom event for each.
 * The layout starts invisible. Every global layout pass of mainLayout runs changeSizeDialog, which
 * sizes the window and layout from screen metrics for the current orientation and then reveals it.
 * Texts are filled in through setup, which relies on the buttons bound in onCreate.
 */
package vng.com.gtsdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;

public class ExplanationPermissionDialog extends Dialog implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * May be null; both buttons check it before calling.
     */
    private ExplanationListener listener;
    private Button btnOK, btnDeny;
    View mainLayout;
    /**
     * Last height applied by changeSizeDialog. It starts at 0, so the first layout pass always
     * applies a size, and later passes only resize when the target for the current orientation
     * differs.
     */
    private int preSizeLayout = 0;

    public interface ExplanationListener {
        void onComplete();

        void onCancel();
    }

    public ExplanationPermissionDialog(Activity context, ExplanationListener listener) {
        super(context);
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gt_explaination_permission);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mainLayout = findViewById(R.id.main_layout);
        // Kept hidden until changeSizeDialog has sized it, so the unsized layout is never shown.
        mainLayout.setVisibility(View.INVISIBLE);
        // The dialog itself is the listener, and onGlobalLayout fires on every layout pass, not
        // only the first.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        btnOK = (Button) this.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GTSDK.appsflyerCustomEvent(Utils.getActivity(), "Disclosure_Agree", new HashMap<>());
                // Unlike Deny, OK does not dismiss the dialog here.
                if (listener != null)
                    listener.onComplete();
            }
        });

        btnDeny = (Button) this.findViewById(R.id.btnDeny);
        btnDeny.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GTSDK.appsflyerCustomEvent(Utils.getActivity(), "Disclosure_Deny", new HashMap<>());
                if (listener != null)
                    listener.onCancel();
                // Dismissed after the listener runs, so onCancel is called while the dialog is
                // still showing.
                dismiss();
            }
        });
    }

    /**
     * setup view
     */
    public void setup(String titleExplaination, String permissionContext, String txtOK,
                      String txtDeny) {
        // Uses btnOK and btnDeny, which onCreate binds, so this must be called only after the
        // dialog has been created (for example after show()); before that they are null.
        TextView tvtitle = (TextView) this.findViewById(R.id.txtvTitleExplaination);
        tvtitle.setText(titleExplaination);
        TextView tvcontent = (TextView) this.findViewById(R.id.permission_context);
        tvcontent.setText(permissionContext);
        btnOK.setText(txtOK);
        btnDeny.setText(txtDeny);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            Utils.printLog("Touch outside the dialog ******************** ");
        }
        // Always returns false, so touches are never consumed here; outside touches are only
        // logged.
        return false;
    }

    @Override
    public void onGlobalLayout() {
        changeSizeDialog();
    }

    /**
     * Resizes the dialog to the screen-based height for the current orientation
     */
    private void changeSizeDialog() {
        try {
            // The landscape target is the screen width minus the navigation bar and status bar,
            // e.g. 1080 - 126 - 63 = 891 px.
            int heightLandScape = DeviceUtil.getScreenWidth(getContext()) - DeviceUtil.getNavigationBarHeight(getContext()) - DeviceUtil.getStatusBarHeight(getContext());
            // The portrait target is the full screen width.
            int heightPortrait = DeviceUtil.getScreenWidth(getContext());
            ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Holds the current height when nothing changes; it is only applied when isChange is
            // true.
            int sizeLayout = params.height;
            boolean isChange = false;
            if (DeviceUtil.isLandScape(getContext())) {
                // Comparing against preSizeLayout rather than params.height keeps the setLayout
                // and requestLayout below from resizing again on every onGlobalLayout they
                // trigger.
                if (preSizeLayout != heightLandScape) {
                    isChange = true;
                    sizeLayout = heightLandScape;
                }
            } else {
                if (preSizeLayout != heightPortrait) {
                    isChange = true;
                    sizeLayout = heightPortrait;
                }
            }

            if (isChange) {
                Log.e("GTSDK_SIZE", "preSizeLayout " + preSizeLayout + " sizeLayout: " + sizeLayout);
                preSizeLayout = sizeLayout;
                // The width stays at mainLayout's measured width, and the window and layout params
                // both get the new height so they agree.
                getWindow().setLayout(mainLayout.getWidth(), sizeLayout);
                params.height = sizeLayout;
                mainLayout.setLayoutParams(params);
                mainLayout.requestLayout();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached even if sizing throws, so the dialog is always revealed after a layout pass.
        mainLayout.setVisibility(View.VISIBLE);
    }


}
