package com.meltevia.achive;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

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
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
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
}
