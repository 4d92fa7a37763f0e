/*
 * Presents a full-screen, non-cancelable agreement dialog built entirely from a P13 model: an
 * optional title, an optional agreement checkbox, a list of tappable links and styled agree and
 * deny buttons. onCreate sets the content view first, then initView binds and styles the views,
 * then initListener wires the behaviour, so the unchecked and disabled starting state is set
 * before any listener exists. Agreeing sends a signed log request and calls onAgree, denying calls
 * onDeny, and both then dismiss.
 */
package vng.com.gtsdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import java.util.HashMap;
import java.util.List;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.DialogButtonStyle;
import vng.com.gtsdk.core.model.DialogStyle;
import vng.com.gtsdk.core.model.P13;
import vng.com.gtsdk.core.model.P13Link;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.P13API;

public class P13Dialog extends Dialog {

    /**
     * Called without a null check by both buttons, so it must be supplied.
     */
    P13Dialog.P13DialogListener listener;
    View mainLayout, scrollView1;
    CheckBox checkbox;
    TextView tvTitle, linkContent;
    P13 vnP13;
    Button btnOK, btnDeny;

    public interface P13DialogListener {
        void onAgree();

        void onDeny();
    }

    public P13Dialog(Activity activity, P13 p13, P13DialogListener listener) {
        super(activity);
        this.vnP13 = p13;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gt_vn_p13);
        // The window fills the screen, and the visible box is mainLayout centred inside it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);
        initView();
        initListener();
    }

    private void initListener() {
        // OK is enabled only while the checkbox is ticked.
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> //disable/enable of button
                btnOK.setEnabled(isChecked));
        btnDeny.setOnClickListener(v -> {
            listener.onDeny();
            dismiss();
        });
        btnOK.setOnClickListener(v -> {
            HashMap<String, String> params = new HashMap<>();
            // Stays empty when there is no current user.
            String userID = "";
            UserInfo userInfo = GTSDK.currentUserInfo();
            if (userInfo != null)
                userID = userInfo.userId;
            String gameID = GTSDK.shared.gameInfo.gameID;
            // Yields "android".
            String platform = "Android".toLowerCase();
            // Joins the device and model names with an underscore, e.g. "dev" and "M1" give
            // "dev_M1".
            String deviceModel = Build.DEVICE + "_" + Build.MODEL;
            String timeStamp = Utils.getTimeStamp();

            params.put("gameID", gameID);
            params.put("userID", userID);
            params.put("platform", platform);
            params.put("deviceModel", deviceModel);
            params.put("timestamp", timeStamp);
            // The sig is computed from userID, gameID, platform and timestamp in that order;
            // deviceModel is sent but is not among its inputs.
            params.put("sig", AI.getPolicySig(new String[]{userID, gameID, platform, timeStamp}));
            //log p13 player
            P13API.getInstance().sendLog(params);

            // The listener runs after the log request is started, and the dialog closes last.
            listener.onAgree();
            dismiss();
        });
    }

    private void initView() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mainLayout = findViewById(R.id.mainLayout);
        scrollView1 = findViewById(R.id.scrollView1);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        linkContent = (TextView) findViewById(R.id.linkContent);
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        btnDeny = (Button) findViewById(R.id.btnDeny);
        btnOK = (Button) findViewById(R.id.btnOK);
        DialogStyle dialogStyle = vnP13.getDialog();
        int textColor = Color.BLACK;
        int backgroundColor = Color.WHITE;
        // The default stroke 0 is fully transparent, so without a DialogStyle the box is white
        // with black text and no visible border.
        int strokeColor = 0;
        if (dialogStyle != null) {
            textColor = dialogStyle.getTextColor();
            backgroundColor = dialogStyle.getBackgroundColor();
            strokeColor = dialogStyle.getBorderColor();
            // An empty title or agreement hides that view rather than showing a blank one.
            if (!Utils.isTextEmpty(dialogStyle.getTitle())) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(dialogStyle.getTitle());
                tvTitle.setTextColor(textColor);
            } else {
                tvTitle.setVisibility(View.GONE);
            }

            if (!Utils.isTextEmpty(dialogStyle.getAgreement())) {
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setText(dialogStyle.getAgreement());
                checkbox.setTextColor(textColor);
            } else {
                checkbox.setVisibility(View.GONE);
            }
        } else {
            tvTitle.setVisibility(View.GONE);
            checkbox.setVisibility(View.GONE);
        }
        GradientDrawable main = new GradientDrawable();
        main.setColor(backgroundColor);
        // The radius and stroke width are in pixels, not dp.
        main.setCornerRadius(5);
        main.setStroke(1, strokeColor);
        mainLayout.setBackground(main);

        List<P13Link> p13Links = vnP13.getLinks();
        if (Utils.hasItems(p13Links)) {
            scrollView1.setVisibility(View.VISIBLE);
            linkContent.setVisibility(View.VISIBLE);
            SpannableStringBuilder spanTxt = new SpannableStringBuilder("");
            for (int i = 0; i < p13Links.size(); i++) {
                P13Link link = p13Links.get(i);
                // Start offset of this link, so the spans below cover only its title.
                int start = spanTxt.length();
                String title = link.getTitle();
                // A link with an empty title adds nothing, not even a line break.
                if (!Utils.isTextEmpty(title)) {
                    spanTxt.append(title);
                    String url = link.getUrl();
                    //set link url
                    if (URLUtil.isValidUrl(url)) {
                        spanTxt.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                try {
                                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                    CustomTabsIntent customTabsIntent = builder.build();
                                    // Opens the link in a Custom Tab; any exception is printed and
                                    // the tap has no further effect.
                                    customTabsIntent.launchUrl(P13Dialog.this.getContext(), Uri.parse(url));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, start, spanTxt.length(), 0);
                    }
                    spanTxt.setSpan(new ForegroundColorSpan(textColor), start, spanTxt.length(), 0);
                    // Line breaks separate entries, with none after the last item in the list.
                    if (i != p13Links.size() - 1) {
                        spanTxt.append("\n");
                    }
                }
            }
            // Every title may have been empty, in which case the whole link area is hidden.
            if (!Utils.isTextEmpty(spanTxt.toString())) {
                // LinkMovementMethod is what makes the ClickableSpans respond to taps.
                linkContent.setMovementMethod(LinkMovementMethod.getInstance());
                linkContent.setText(spanTxt, TextView.BufferType.SPANNABLE);
            } else {
                scrollView1.setVisibility(View.GONE);
                linkContent.setVisibility(View.GONE);
            }
        } else {
            scrollView1.setVisibility(View.GONE);
            linkContent.setVisibility(View.GONE);
        }
        DialogButtonStyle btnAgree = vnP13.getBtnAgree();
        // A missing button style hides that button.
        if (btnAgree != null) {
            setupButton(btnOK, btnAgree);
        } else {
            btnOK.setVisibility(View.GONE);
        }

        DialogButtonStyle btnDisagree = vnP13.getBtnDisagree();
        if (btnDisagree != null) {
            setupButton(btnDeny, btnDisagree);
        } else {
            btnDeny.setVisibility(View.GONE);
        }
        // Sets the starting state before initListener attaches the checkbox listener, so OK begins
        // disabled while there is an agreement to tick, and enabled when there is none.
        checkbox.setChecked(false);
        btnOK.setEnabled(checkbox.getVisibility() != View.VISIBLE);
    }

    private void setupButton(Button btn, DialogButtonStyle btnStyle) {
        GradientDrawable enable = new GradientDrawable();
        enable.setColor(btnStyle.getBackgroundColor());
        enable.setCornerRadius(5);
        enable.setStroke(1, btnStyle.getBorderColor());

        GradientDrawable disable = new GradientDrawable();
        // The disabled look keeps the RGB values with alpha 30 of 255, e.g. 0xFF2196F3 becomes
        // 0x1E2196F3.
        disable.setColor(Color.argb(30, Color.red(btnStyle.getBackgroundColor()),
                Color.green(btnStyle.getBackgroundColor()), Color.blue(btnStyle.getBackgroundColor())));
        disable.setCornerRadius(5);
        disable.setStroke(1, Color.argb(30, Color.red(btnStyle.getBorderColor()),
                Color.green(btnStyle.getBorderColor()), Color.blue(btnStyle.getBorderColor())));

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The enabled state is listed first, and a button takes the first state set that matches
        // it.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, enable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disable);

        btn.setVisibility(View.VISIBLE);
        btn.setText(btnStyle.getText());
        btn.setTextColor(btnStyle.getTextColor());
        btn.setBackground(stateListDrawable);
    }

    private Drawable scaleDrawable(Drawable currentDrawable, int sizeInt) {
        Bitmap bitmap = ((BitmapDrawable) currentDrawable).getBitmap();
        Drawable d = new BitmapDrawable(getContext().getResources(),
                Bitmap.createScaledBitmap(bitmap, sizeInt, sizeInt, false));
        return d;
    }
}
