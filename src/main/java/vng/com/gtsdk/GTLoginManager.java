/*
 * The login facade. This part holds what the SDK activity, GTSDK and the base login screen reach:
 * the game's login listener (kept for re-entry after a language change), the login type in use
 * and the entry points; the login screens and forms come with the login issue.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.content.Intent;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;

public class GTLoginManager {
    public static GTLoginManager shared = new GTLoginManager();
    /**
     * Short code of the channel of the login in progress ("GU", "FB"...).
     */
    public static String currentloginType = "";
    public LoginListener loginListener;

    /**
     * The login screens get their activity results as MainActivity's current view controller;
     * nothing else waits for one here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void showLogin(Activity activity, LoginListener listener) {
        notReady("showLogin");
    }

    public static void autoLogin(Activity activity, LoginListener listener) {
        notReady("autoLogin");
    }

    public static void directLogin(Activity activity, int loginType, LoginListener listener) {
        notReady("directLogin");
    }

    public static void logout(Activity activity, boolean showLogin) {
        notReady("logout");
    }

    public static void showSupportForm() {
        notReady("showSupportForm");
    }

    public static void showUpdateGuestForm() {
        notReady("showUpdateGuestForm");
    }

    public static void showProtectGuestForm(boolean auto) {
        notReady("showProtectGuestForm");
    }

    private static void notReady(String entry) {
        Utils.throwException(new UnsupportedOperationException("GTLoginManager." + entry + " comes with the login screens"));
    }
}
