/*
 * Builds a non-cancelable alert dialog from a Builder's title, message and ordered list of
 * buttons, showing each button as an equal-weight view in one row. The Builder only collects data.
 * setBuilder must be called before the dialog is created, because onCreate reads the builder's
 * fields directly. Each button runs its optional action and then dismisses the dialog.
 */
package vng.com.gtsdk.core.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.R;

public class GTDialog extends AlertDialog {


    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /**
     * Null until setBuilder is called; onCreate dereferences it without a check.
     */
    private Builder builder;

    public GTDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);
        setContentView(R.layout.gt_dialog);

        TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
        TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
        LinearLayout viewButton = (LinearLayout) findViewById(R.id.viewButton);

        // A null title falls back to the notice string resource.
        if (builder.title == null) {
            lblTitle.setText(R.string.notice);
        } else {
            lblTitle.setText(builder.title);
        }

        if (builder.message == null) {
            // Writes the empty string back into the builder, so a later getMessage returns ""
            // rather than null.
            builder.message = "";
        }
        lblMessage.setText(builder.message);

        int index = 0;
        // Index of the last button: 0 when there is exactly one, and -1 when there are none, in
        // which case the loop never runs.
        int count = builder.buttons.size() - 1;

        for(final Builder.GTDialogButton info : builder.buttons) {

            // Buttons are created with the builder's context, not the dialog's.
            Button btn = new Button(builder.context);
            btn.setBackgroundResource(R.drawable.draw_gt_dialog_button);
            btn.setText(info.title);
            btn.setTextColor(Color.WHITE);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(info.action != null) {
                        // The action is optional; the dialog is dismissed either way.
                        info.action.handle();
                    }
                    dismiss();
                }
            });

            // Weight 1 on every button splits the row equally among them.
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1f);

            // Inner edges get 1 px margins, so neighbours sit 2 px apart. With three buttons
            // (count 2), index 0 gets right 1, index 1 gets both sides and index 2 gets left 1; a
            // single button gets none.
            if(count != 0) {
                if (index == 0) {
                    buttonParams.setMargins(0, 0, 1, 0);
                } else if (index == count) {
                    buttonParams.setMargins(1, 0, 0, 0);
                } else {
                    buttonParams.setMargins(1, 0, 1, 0);
                }
            }

            viewButton.addView(btn, buttonParams);

            index++;
        }
    }

    public interface GTDialogAction {
        void handle();
    }


    public static class Builder {

        private Context context;
        private String title;
        private String message;

        private List<GTDialogButton> buttons;

        /**
         * Private inner class, so only Builder code creates entries.
         */
        private class  GTDialogButton {
            public String title;
            public GTDialogAction action;

            public GTDialogButton(String title, final GTDialogAction action) {
                this.title = title;
                this.action = action;
            }
        }

        public Builder(Context context) {
            this.context = context;
            buttons = new ArrayList<>();
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getTitle() { return title; }

        public String getMessage() { return message; }

        /**
         * Every call appends another button, whatever its name suggests; buttons appear left to
         * right in call order.
         */
        public void setPositiveButton(String title, final GTDialogAction action) {
            GTDialogButton btn = new GTDialogButton(title, action);
            buttons.add(btn);
        }

    }
}
