package com.meltevia.achive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogFactoryTest {
    private final StringBuilder calls = new StringBuilder();

    private AlertDialog showDoubleBtnDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogFactory.showDoubleBtnDialog(activity, "quit?", new DialogFactory.MsgDoubleCallback() {
            @Override
            public void confirm() {
                calls.append("confirm");
            }

            @Override
            public void cancel() {
                calls.append("cancel");
            }
        });
        return latest();
    }

    @Test
    public void doubleButtonDialogReportsEachButton() {
        showDoubleBtnDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("confirm", calls.toString());

        showDoubleBtnDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("confirmcancel", calls.toString());
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private AlertDialog latest() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void accountPasswordAgeFormChecksEachFieldBeforeConfirming() {
        DialogFactory.EditCallBack2 recorder = new DialogFactory.EditCallBack2() {
            @Override
            public void cancel() {
                calls.append("cancel;");
            }

            @Override
            public void confirm(String account, String password, String age) {
                calls.append(account).append('/').append(password).append('/').append(age).append(';');
            }
        };
        DialogFactory.showDialog(activity, "实名", recorder);
        AlertDialog dialog = latest();
        type(dialog, 1, " bob ");
        type(dialog, 2, "  ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        type(dialog, 2, "pw");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("年龄不能为空！", ShadowToast.getTextOfLatestToast());

        type(dialog, 3, "18");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("bob/pw/18;", calls.toString());
        assertFalse(dialog.isShowing());

        DialogFactory.showDialog(activity, "实名", recorder);
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("bob/pw/18;cancel;", calls.toString());
    }

    @Test
    public void accountPasswordFormMessageAndMenuReportTheirChoice() {
        DialogFactory.showDialog(activity, "登录", (account, password) -> calls.append(account).append('/').append(password).append(';'));
        AlertDialog form = latest();
        EditText password = form.findViewById(2);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        type(form, 1, " ann");
        type(form, 2, "secret ");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        DialogFactory.showDialog(activity, "提示信息", () -> calls.append("ok;"));
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        DialogFactory.showThirdBtnDialog(activity, "菜单", new DialogFactory.MsgThirdCallback() {
            @Override
            public void btn1confirm() {
                calls.append("switch;");
            }

            @Override
            public void btn2confirm() {
                calls.append("logout;");
            }
        });
        AlertDialog menu = latest();
        menu.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("ann/secret;ok;logout;", calls.toString());
    }
}
