/*
 * Choices of the warning dialog that offers Line or guest login.
 */
package vng.com.gtsdk.core.line.listener;

public interface WarningLoginDialogListener {
    void onLoginLine();

    void onLoginGuest();
}
