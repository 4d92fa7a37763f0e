package vng.com.gtsdk;

import static vng.com.gtsdk.SdkTestCase.follow;
import static vng.com.gtsdk.SdkTestCase.serverGot;
import static vng.com.gtsdk.SdkTestCase.stub;
import static vng.com.gtsdk.SdkTestCase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.forgot.ViewController.ForgotPasswordViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.LinkingViewController;
import vng.com.gtsdk.core.login.SecureAccount.SecureAccountViewController;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.protect.ViewController.ProtectGuestViewController;
import vng.com.gtsdk.core.recovery.ViewController.RecoveryGuestViewController;
import vng.com.gtsdk.core.update.ViewController.UpdateGuestViewController;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.core.view.GTLoginButton;
import vng.com.gtsdk.login.adapter.CiamModule;

/**
 * The guest account screens (D6), secure-account linking (D7) and the CIAM login (D8) under
 * Robolectric against the stand-in servers (stubs/server), after GTSDK.INIT.
 */
public class GuestAccountTest extends LoginTestCase {

    @Before
    @Override
    public void initSdk() throws Exception {
        ExtManager.shared.setInfo(null);
        setStatic(CiamModule.class, "INSTANCE", null);
        Utils.setContext(app);
        try {
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) {
        }
        Utils.saveString("", "GAID");
        // policy consent off: these tests are of the guest account screens; the consent a Vietnamese
        // login asks for first has its own test (P13Test) and the channel logins agree to it
        stub("/settings", "{\"bootstrap\":{\"vn_policy_13\":{\"show\":0}}}");
        super.initSdk();
    }

    @Test
    public void supportMenuProtectsGuestThenForgotPasswordAndRecoveryRestoreIt() {
        UserInfo guest = saveGuest(false, true);
        String email = "guest" + System.nanoTime() + "@mail.example";
        openLogin();
        GTLoginManager.showSupportForm();
        assertEquals(Arrays.asList("Protect guest account", "Restore guest account"), buttons(R.id.content));
        tap(R.id.content, 0);
        assertTrue(current() instanceof ProtectGuestViewController);
        fill(R.id.txtEmail, "not-an-email");
        tap(R.id.btnAgree);
        assertEquals(Utils.getString(R.string.invalidEmailMessage), answer(0));
        fill(R.id.txtEmail, email);
        fill(R.id.txtPassword, "secret1");
        fill(R.id.txtRePassword, "secret2");
        tap(R.id.btnAgree);
        assertEquals(Utils.getString(R.string.passwordNotMatchMessage), answer(0));
        fill(R.id.txtRePassword, "secret1");
        tap(R.id.btnAgree);
        assertEquals(Utils.getString(R.string.protectGuestSuccessfullyMessage, email), answer(0));
        UserInfo protectedGuest = loggedIn(5);
        assertEquals(guest.userId, protectedGuest.userId);
        assertTrue(protectedGuest.map && UserInfo.loadUserWithType(5).map);
        assertTrue(serverGot("mapGuestEmail", guest.userId));

        // Another device: no guest there; the support menu only restores.
        Utils.removeModel(UserInfo.keyWithType(5));
        Utils.saveInt(0, "lastLoginType");
        openLogin();
        GTLoginManager.showSupportForm();
        assertEquals(Arrays.asList("Restore guest account"), buttons(R.id.content));
        tap(R.id.content, 0);
        assertTrue(current() instanceof RecoveryGuestViewController);
        tap(R.id.lblForgot);
        assertTrue(current() instanceof ForgotPasswordViewController);
        fill(R.id.txtEmail, "nobody" + System.nanoTime() + "@mail.example");
        tap(R.id.btnAgree);
        assertTrue(answer(0).startsWith("No account uses"));
        fill(R.id.txtEmail, email);
        tap(R.id.btnAgree);
        assertEquals(Utils.getString(R.string.forgetPasswordSuccessfullyMessage, email), answer(0));
        assertTrue(current() instanceof RecoveryGuestViewController);
        assertTrue(serverGot("/api/login/forgetPassword\"", email));
        fill(R.id.txtEmail, email);
        fill(R.id.txtPassword, "wrong1");
        tap(R.id.btnAgree);
        assertEquals("Wrong email or password", answer(0));
        fill(R.id.txtPassword, "secret1");
        tap(R.id.btnAgree);
        assertEquals(Utils.getString(R.string.recoveryGuestSuccessfullyMessage), answer(0));
        UserInfo restored = loggedIn(5);
        assertEquals(guest.userId, restored.userId);
        assertEquals(email, UserInfo.loadUserWithType(5).email);
    }

    @Test
    public void secureAccountLinkingCancelsThenFailsThenSucceeds() throws Exception {
        stub("/settings", "{\"bootstrap\":{\"secure_account_status\":1,\"vn_policy_13\":{\"show\":0}}}");
        saveGuest(true, false);
        openLogin();
        waitFor(() -> BootInfo.shared.secureAccountStatus == 1);
        GTLoginManager.secureAccount(UserInfo.currentUser());
        assertEquals(Utils.getString(R.string.secureAccountInfoMessage, "Guest"), answer(1));
        waitFor(() -> current() instanceof SecureAccountViewController);
        assertEquals(Arrays.asList("Email", "ZingID"), buttons(R.id.content));
        tapChannelNamed("Zing");
        assertTrue(current() instanceof LinkingViewController);
        tap(R.id.btnCancel);
        assertFalse(loggedIn(5).secureAcnStatus);
        assertTrue(serverGot("secureAccount/invalidate"));

        openLogin();
        GTLoginManager.secureAccount(UserInfo.currentUser());
        answer(1);
        waitFor(() -> current() instanceof SecureAccountViewController);
        tapChannelNamed("Email");
        String email = "linked" + System.nanoTime() + "@mail.example";
        fill(R.id.txtAccount, email);
        fill(R.id.txtPassword, "secret1");
        fill(R.id.txtRePassword, "other1");
        tap(R.id.btnContinue);
        assertEquals(Utils.getString(R.string.passwordNotMatchMessage), answer(0));
        fill(R.id.txtRePassword, "secret1");
        stub("/settings", "{\"fail\":{\"user.example/api/login/secureAccount/secure\":1}}");
        tap(R.id.btnContinue);
        answer(0);
        assertTrue(current() instanceof LinkingViewController);
        assertTrue(heard.isEmpty());
        tap(R.id.btnContinue);
        assertEquals(Utils.getString(R.string.secureAccountSuccessfullyMessage, email), answer(0));
        assertTrue(loggedIn(5).secureAcnStatus);
        assertTrue(UserInfo.loadUserWithType(5).secureAcnStatus);
        assertTrue(serverGot("secureAccount/secure", email, "\"type\": \"email\""));
    }

    @Test
    public void ciamLoginThroughBrowserThenUpdateInfoFormChecksAndSends() throws Exception {
        stub("/settings", "{\"ciam_user\":\"anna\",\"ext_info\":{\"show\":true,\"list\":["
                + "{\"index\":2,\"type\":\"name\",\"text\":\"Full name\",\"required\":true},"
                + "{\"index\":4,\"type\":\"dob\",\"text\":\"Date of birth\",\"required\":true},"
                + "{\"index\":5,\"type\":\"id\",\"text\":\"ID number\",\"required\":false},"
                + "{\"index\":6,\"type\":\"doi\",\"text\":\"Date of issue\",\"required\":false},"
                + "{\"index\":7,\"type\":\"address\",\"text\":\"Address\",\"required\":false}]}}");
        installBrowser();
        ciamLoginInBrowser();

        waitFor(() -> current() instanceof UpdateGuestViewController);
        assertTrue(serverGot("createUser/vnggamesid", "demo-game"));
        ViewGroup rows = current().getView().findViewById(R.id.table);
        assertEquals(5, rows.getChildCount());
        tap(R.id.btnOK);
        assertEquals("Please enter Full name.", answer(0));
        type(rows, 0, "Anna 2");
        tap(R.id.btnOK);
        assertEquals("Full name must not contain special characters.", answer(0));
        type(rows, 0, "Anna Le");
        tap(R.id.btnOK);
        assertEquals("Please enter Date of birth.", answer(0));
        rows.getChildAt(1).findViewById(4).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2000, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("02/01/2000", ((TextView) rows.getChildAt(1).findViewById(4)).getText().toString());
        type(rows, 2, "12345");
        tap(R.id.btnOK);
        assertEquals("ID number must have at least 7 characters.", answer(0));
        type(rows, 2, "");
        tap(R.id.btnOK);

        UserInfo user = loggedIn(9);
        assertEquals("anna", user.displayName);
        assertTrue(serverGot("updateExtInfo", user.userId));
        assertTrue(user.lastupdateSession > System.currentTimeMillis());

        // a provider that gives no expiry: the login ends all the same, its session counted as expired
        stub("/settings", "{\"ciam_user\":\"anna\",\"ciam_expires_in\":null}");
        Utils.removeModel(UserInfo.keyWithType(9));
        ciamLoginInBrowser();
        assertEquals(0, loggedIn(9).lastupdateSession, 0);
    }

    /** directLogin of type 9 in the browser: AppAuth opens the authorization page, the provider redirects to the app. */
    private void ciamLoginInBrowser() throws Exception {
        GTLoginManager.directLogin(game, 9, listener);
        MainActivity main = openScreen();
        ShadowActivity.IntentForResult authorize = waitForResult(main);
        ActivityController<AuthorizationManagementActivity> auth =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, authorize.intent).setup();
        Uri page = shadowOf(auth.get()).getNextStartedActivity().getData();
        assertEquals("auth.example", page.getHost());
        String redirect = follow(page.toString());
        assertTrue(redirect.startsWith("cyvonix.ddtank.global:/oauth2redirect?code="));
        RedirectUriReceiverActivity receiver = Robolectric.buildActivity(RedirectUriReceiverActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).create().get();
        auth.pause().newIntent(shadowOf(receiver).getNextStartedActivity()).resume();
        assertTrue(auth.get().isFinishing());
        shadowOf(main).receiveResult(authorize.intent, shadowOf(auth.get()).getResultCode(), shadowOf(auth.get()).getResultIntent());
    }

    // MARK: helpers

    private UserInfo saveGuest(boolean map, boolean secured) {
        UserInfo guest = new UserInfo();
        guest.type = 5;
        guest.userId = "9" + System.nanoTime();
        guest.displayName = "Guest";
        guest.sessionId = "guest-session";
        guest.oauthen = "guest-token";
        guest.map = map;
        guest.secureAcnStatus = secured;
        guest.save();
        return guest;
    }

    /** The message of the alert that shows next; taps its button at that position. */
    private static String answer(int button) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GTDialog && ShadowDialog.getLatestDialog().isShowing());
        GTDialog dialog = (GTDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.lblMessage)).getText().toString();
        ((ViewGroup) dialog.findViewById(R.id.viewButton)).getChildAt(button).performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }

    private static void tap(int id) {
        current().getView().findViewById(id).performClick();
    }

    private static void tap(int container, int index) {
        ((ViewGroup) current().getView().findViewById(container)).getChildAt(index).performClick();
    }

    /** Types into the text box of the form's row (its id is the row's position + 1). */
    private static void type(ViewGroup rows, int row, String text) {
        ((EditText) rows.getChildAt(row).findViewById(row + 1)).setText(text);
    }

    /** The labels of the buttons in the container, row by row. */
    private static List<String> buttons(int container) {
        List<String> labels = new ArrayList<>();
        collect(current().getView().findViewById(container), labels);
        return labels;
    }

    private static void collect(View view, List<String> labels) {
        if (view instanceof GTLoginButton) {
            labels.add(((GTLoginButton) view).loginInfo.title);
        } else if (view instanceof TextView) {
            labels.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), labels);
        }
    }

    /** Taps the secure-account screen's channel of that name. */
    private static void tapChannelNamed(String name) {
        tapButton(current().getView().findViewById(R.id.content), button -> button.loginInfo.name.equals(name), "no " + name);
    }

    /** A browser app on the device, for AppAuth to open the authorization page in. */
    private void installBrowser() {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[]{new Signature("0102")};
        shadowOf(app.getPackageManager()).installPackage(browser);
        ComponentName activity = new ComponentName(browser.packageName, "org.example.browser.Browse");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** The activity the SDK screen started for a result (the ones started without are passed over). */
    private static ShadowActivity.IntentForResult waitForResult(Activity activity) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            started[0] = shadowOf(activity).getNextStartedActivityForResult();
            return started[0] != null && started[0].requestCode >= 0;
        });
        return started[0];
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
