/*
 * Builds and shows AlertDialogs for a message, a confirm/cancel choice, a two-item menu and
 * account/password (optionally age) entry forms, and reports the user's choice through the small
 * callback interfaces declared at the end. Every public method posts its work with runOnUiThread,
 * so callers may invoke them from any thread and the dialog is always built on the UI thread. The
 * form dialogs share createLogin and createEdit, which tag the EditTexts with ids 1, 2 and 3 so
 * the methods can find them again with findViewById.
 */
package com.meltevia.achive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class DialogFactory {
    /**
     * Only the OK button reports back; closing the dialog another way, such as with the back key,
     * calls nothing on callback.
     */
    public static void showDialog(Activity context, String msg, MsgCallback callback) {
        context.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage(msg);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.confirm();
                }
            });
            builder.create().show();
        });
    }

    /**
     * Each button's callback runs as the dialog closes; a back-key dismissal calls neither confirm
     * nor cancel.
     */
    public static void showDoubleBtnDialog(Activity context, String msg, MsgDoubleCallback callback) {
        context.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage(msg);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.confirm();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.cancel();
                }
            });
            builder.create().show();
        });
    }
    /**
     * msg becomes the title because setItems fills the content area. Tapping an item closes the
     * list and maps index 0 to btn1confirm and index 1 to btn2confirm, so reordering items also
     * requires changing the switch.
     */
    public static void showThirdBtnDialog(Activity context, String msg, MsgThirdCallback callback) {
        context.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String[] items = {"模拟渠道切换账号","登出"};
            builder.setTitle(msg);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch(which){
                        case 0:
                            callback.btn1confirm();
                            break;
                        case 1:
                            callback.btn2confirm();
                            break;
                    }
                }
            });
            builder.create().show();
        });
    }
    /**
     * Cancel only closes the dialog without touching callback, and OK passes the trimmed text even
     * when it is empty, so the callback must do its own validation.
     */
    public static void showDialog(Activity context, String title, EditCallback callback) {
        context.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            LinearLayout layout = createLogin(context);
            // Ids 1 and 2 are the ones createLogin assigns to the account and password fields.
            final EditText txtName = layout.findViewById(1);

            final EditText txtPass = layout.findViewById(2);
            builder.setView(layout);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.confirm(txtName.getText().toString().trim(), txtPass.getText().toString().trim());
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        });
    }

    /**
     * Unlike the two-field form, this one checks that every field is filled before reporting, and
     * it reports cancel as well.
     */
    public static void showDialog(Activity context, String title, EditCallBack2 callback) {
        context.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            LinearLayout layout = createLogin(context);

            // Added after createLogin's two fields, so the age field shows third and carries id 3.
            layout.addView(createEdit(context, 3, "请输入年龄"));

            final EditText txtName = layout.findViewById(1);

            final EditText txtPass = layout.findViewById(2);

            final EditText txtAge = layout.findViewById(3);

            builder.setView(layout);

            // Null listeners still create the buttons. The real listeners are attached after
            // show() because the builder's own handling would close the dialog on every click,
            // which would defeat the empty-field checks below.
            builder.setPositiveButton("确认", null);
            builder.setNegativeButton("取消", null);
            final AlertDialog dialog = builder.create();
            dialog.show();
            // getButton only returns the button once the dialog is shown, so this must follow
            // show(). Checks run account, password, age and stop at the first empty one; for
            // example name "bob" with password "  " trims to an empty password, shows that toast,
            // and the dialog stays open.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = txtName.getText().toString().trim();
                    String password = txtPass.getText().toString().trim();
                    String age = txtAge.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(context, "账户不能为空！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(password)) {
                        Toast.makeText(context, "密码不能为空！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(age)) {
                        Toast.makeText(context, "年龄不能为空！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reached only when all three trimmed values are non-empty; dismissing is
                    // manual here since the replaced listener no longer closes the dialog.
                    callback.confirm(name, password, age);
                    dialog.dismiss();
                }
            });
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel is reported before the dialog closes; the back key closes it without
                    // calling cancel.
                    callback.cancel();
                    dialog.dismiss();
                }
            });
        });
    }

    /**
     * Returns a vertical layout holding the account field (id 1) and the password field (id 2).
     * The ids are small integers set by hand, so they only need to be unique within this layout
     * for findViewById to find the right view.
     */
    private static LinearLayout createLogin(Context context) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(createEdit(context, 1, "请输入账号"));
        EditText password = createEdit(context, 2, "请输入密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(password);
        return layout;
    }

    private static EditText createEdit(Context context, int id, String hint) {
        EditText text = new EditText(context);
        text.setId(id);
        // Keeps the input method from opening its full-screen extract editor, which in landscape
        // would cover the dialog.
        text.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        text.setSingleLine(true);
        text.setHint(hint);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        text.setLayoutParams(params);
        return text;
    }

    /**
     * Callback for the validated three-field form: cancel comes from the Cancel button, and
     * confirm delivers trimmed, non-empty values.
     */
    public interface EditCallBack2 {

        void cancel();

        void confirm(String account, String password, String age);

    }

    public interface EditCallback {
        void confirm(String account, String password);
    }

    public interface MsgCallback {
        void confirm();
    }
    public interface MsgDoubleCallback {
        void confirm();

        void cancel();
    }
    public interface MsgThirdCallback {
        void btn1confirm();

        void btn2confirm();
    }

}
