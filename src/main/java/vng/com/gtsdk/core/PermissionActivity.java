/*
 * Runs the SDK's runtime-permission flow in its own activity and reports the outcome to a static
 * listener, so setup must be called before the activity starts. In the default mode it requests
 * whatever in the supplied list is not yet granted, and any denial fails the flow. When the
 * isCheckSkipDearGamer extra is true it instead merges the required defaults, filtered by a JSON
 * list of denied permissions saved between runs, with the caller's extra permissions. It first
 * shows an explanation dialog, then offers a retry, or a trip to app settings when the system will
 * no longer prompt. Each path ends in listener.onComplete or listener.onFail followed by finish.
 */
package vng.com.gtsdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.enums.PassPermission;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.PermissionHelper;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.view.ExplanationPermissionDialog;
import vng.com.gtsdk.core.view.GTDialog;

public class PermissionActivity extends FragmentActivity {

    /**
     * Used for every runtime request made here, and onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 9;
    public static String IS_CHECK_SKIP_DEAR_GAMER = "isCheckSkipDearGamer";
    /**
     * Passed when opening app settings; there is no onActivityResult here, so the return from
     * settings is detected in onResume through isback.
     */
    private static final int REQUEST_PERMISSION_SETTING = 153;
    /**
     * Static, so it is shared by every instance and holds only what the last setup call stored;
     * processCheckPermission treats null as setup never having run in this process.
     */
    private static ArrayList<String> permissions;
    private static GTSDK.GTSDKListener listener;
    ExplanationPermissionDialog dialogDeny;
    ExplanationPermissionDialog dialogExplain;
    /**
     * Set only by the settings button in showGoToSettings, so onResume re-checks permissions only
     * after the user comes back from settings.
     */
    private boolean isback = false;
    private boolean isCheckSkipDearGamer;

    /**
     * Must run before the activity is launched, since onCreate reads neither value from the
     * intent.
     */
    public static void setup(ArrayList<String> permissionList, GTSDK.GTSDKListener completionHandler) {
        permissions = permissionList;
        listener = completionHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the SDK singleton is missing or the activity is being recreated, the static
        // permissions and listener cannot be relied on, so the app's launch activity is restarted
        // with a cleared task and this one closes without reporting to the listener.
        if (GTSDK.shared == null || savedInstanceState != null) {
            //Start lai app
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
            finish();
            return;
        }
        // Registered with Utils before processCheckPermission, which shows its alerts and strings
        // through Utils.
        Utils.setActivity(this);
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // A missing extra leaves the flag false, which selects the plain
            // request-what-is-missing mode.
            isCheckSkipDearGamer = data.getBoolean(IS_CHECK_SKIP_DEAR_GAMER);
        }

        processCheckPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.printLog(TextUtils.join(", ", permissions));
        String[] result = new String[grantResults.length];
        for (int i = 0; i < grantResults.length; i++) {
            result[i] = String.valueOf(grantResults[i]);
        }
        Utils.printLog(TextUtils.join(", ", result));
        ArrayList<String> deniedPermission = new ArrayList<>();
        // Results carrying any other request code are ignored, and the listener is not called.
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            int length = permissions.length;
            for (int i = 0; i < length; i++) {
                // In the default mode the first denial fails the whole request, even if later
                // permissions were granted.
                if (!isCheckSkipDearGamer) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
                        finish();
                        return;
                    }
                } else {
                    PassPermission passPermission = convertToPassPermission(permissions[i], false);
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Utils.printLog(permissions[i] + "grand");
                    } else {
                        // Only denials of permissions PassPermission marks as required count;
                        // optional denials are logged nowhere and do not block completion.
                        if (passPermission != null && passPermission.isRequired()) {
                            deniedPermission.add(permissions[i]);
                            // A false rationale right after a denial means the system will not
                            // show the prompt again, so only app settings can grant it; returning
                            // here skips saving the denied list.
                            boolean checkOnce = ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, permissions[i]);
                            if (!checkOnce) {
                                //User has deny from permission dialog
                                showGoToSettings(permissions[i]);
                                return;
                            }
                        }
                    }
                }
            }

            if (!isCheckSkipDearGamer) {
                listener.onComplete();
                finish();
                return;
            }

            // An empty array is saved as "[]", which getNecessaryPermission later reads as "fall
            // back to the required defaults".
            saveDeniedList(deniedPermission.toArray(new String[0]));
            if (!deniedPermission.isEmpty()) {
                dialogDeny = new ExplanationPermissionDialog(this, new ExplanationPermissionDialog.ExplanationListener() {
                    @Override
                    public void onComplete() {
                        dialogDeny.dismiss();
                        // Re-requests the same permissions array this callback received, including
                        // any that were granted in this round.
                        ActivityCompat.requestPermissions(PermissionActivity.this, permissions, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                    }

                    @Override
                    public void onCancel() {
                        listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
                        finish();
                    }
                });
                String title = Utils.getString(R.string.title_header_permission_denied);
                String mess = Utils.getString(R.string.mess_permission_context);
                String deny = Utils.getString(R.string.button_deny_permission);
                String accept = Utils.getString(R.string.retry).toUpperCase();
                dialogDeny.show();
                dialogDeny.setup(title, mess, accept, deny);
            } else {
                listener.onComplete();
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isback) {
            processCheckPermission();
            isback = false;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources and the dialog strings resolve through the context LocaleHelper.onAttach
        // returns rather than the raw base context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    private void showGoToSettings(String permission) {
        // The message gets " > " followed by the system's description of the permission; when the
        // package manager does not know the permission, no dialog appears and the request is
        // denied, as the dialog's ignore button would.
        String permissions = " > ";
        try {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, 0);
            permissions += permissionInfo.loadDescription(packageManager).toString();
            Utils.showAlert(Utils.getString(R.string.notice), Utils.getString(R.string.gt_mess_open_setting_info, permissions)+permissions,
                    Utils.getString(R.string.gt_mess_go_to_setting), new GTDialog.GTDialogAction() {
                        @Override
                        public void handle() {
                            // Set before leaving so that onResume runs processCheckPermission
                            // again once the settings screen is closed.
                            isback = true;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        }
                    }, Utils.getString(R.string.ignore), new GTDialog.GTDialogAction() {
                        @Override
                        public void handle() {
                            finish();
                            listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
                        }
                    });
        } catch (PackageManager.NameNotFoundException e) {
            finish();
            listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
        }
    }

    /**
     * Matches when a default entry's permission string contains the given name. With isPartner
     * true, a match returns null so callers skip permissions the defaults already cover; with it
     * false, the default entry is returned and keeps its required flag. A name with no match
     * always becomes a new PassPermission.
     */
    private PassPermission convertToPassPermission(String partnerPermission, boolean isPartner) {
        for (PassPermission p : PermissionHelper.getDefaultPermissionList()) {
            if (p.getPermission().contains(partnerPermission)) {
                if (isPartner) {
                    return null;
                }
                return p;
            }
        }
        return new PassPermission(partnerPermission);
    }

    private String[] getPermissionList(ArrayList<PassPermission> list) {
        ArrayList<String> result = new ArrayList<>();
        for (PassPermission p : list) {
            result.add(p.getPermission());
        }
        return result.toArray(new String[0]);
    }

    /**
     * Load lastest Permission List in Cache. Create new Permission from String.
     */
    private ArrayList<PassPermission> loadDeniedPermission() {
        String deniedStringList = Utils.loadString("DENIED_PERMISSIONS");
        if (deniedStringList == null) {
            return null;
        }
        ArrayList<PassPermission> result = new ArrayList<>();
        String[] permissionList = new Gson().fromJson(deniedStringList, String[].class);
        for (String p : permissionList) {
            PassPermission passPermission = convertToPassPermission(p, false);
            result.add(passPermission);
        }
        return result;
    }

    /**
     * Builds the candidate list from saved state, then keeps only the permissions the app's
     * manifest declares. With no saved list, all defaults are candidates; with a saved "[]", the
     * defaults are used but only the required ones survive; otherwise the required entries of the
     * saved denied list are used. For example, if the saved list is "[A, B]", A is required and
     * the manifest declares only A, the result is [A].
     */
    private ArrayList<PassPermission> getNecessaryPermission() {
        ArrayList<PassPermission> temp = new ArrayList<>();
        ArrayList<PassPermission> result = new ArrayList<>();
        ArrayList<PassPermission> deniedPermission = loadDeniedPermission();
        if (deniedPermission == null) {
            temp.addAll(PermissionHelper.getDefaultPermissionList());
        } else {
            if (deniedPermission.isEmpty()) {
                deniedPermission.addAll(PermissionHelper.getDefaultPermissionList());
            }
            for (PassPermission p : deniedPermission) {
                if (p.isRequired()) temp.add(p);
            }
        }

        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo != null) {
                String[] appRequestedPermissions = packageInfo.requestedPermissions;
                // If the manifest declares no permissions at all, result stays empty and nothing
                // from the defaults is requested.
                if (appRequestedPermissions != null) {
                    List<String> requestPermissions = Arrays.asList(appRequestedPermissions);
                    for (PassPermission p : temp) {
                        if (requestPermissions.contains(p.getPermission())) {
                            result.add(p);
                        }
                    }
                }
            }
            return result;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup fails, returning the candidates without the
        // manifest filter.
        return temp;
    }

    /**
     * Stored under the same key that loadDeniedPermission reads.
     */
    private void saveDeniedList(String[] listDenied) {
        String deniedList = new Gson().toJson(listDenied);
        Utils.saveString(deniedList, "DENIED_PERMISSIONS");
    }

    private void processCheckPermission() {
        if (permissions != null) {
            if (!isCheckSkipDearGamer) {
                ArrayList<String> permissionNeedRequest = new ArrayList<>();
                for (String permission : permissions) {
                    int permissionResult = ContextCompat.checkSelfPermission(this, permission);
                    if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                        permissionNeedRequest.add(permission);
                    }
                }

                if (permissionNeedRequest.size() > 0) {
                    ActivityCompat.requestPermissions(PermissionActivity.this, permissionNeedRequest.toArray(new String[0]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                } else {
                    listener.onComplete();
                    finish();
                }
                return;
            }
            // For example, with defaults covering A and a supplied list of [A, B], A converts to
            // null and is skipped as a duplicate, while B is appended as a new PassPermission.
            ArrayList<PassPermission> necessaryPermissionList = new ArrayList<>(getNecessaryPermission());
            for (String p : permissions) {
                PassPermission convertedPermission = convertToPassPermission(p, true);
                if (convertedPermission != null) {
                    necessaryPermissionList.add(convertedPermission);
                }
            }

            //Neu nguoi dung nhan don tu choi thi permission la PackageManager.PERMISSION_DENIED
            ArrayList<PassPermission> requestPermissions = new ArrayList<>();
            for (PassPermission pr : necessaryPermissionList) {
                int permissionResult = ContextCompat.checkSelfPermission(this, pr.getPermission());
                // PassPermission.needRequest decides from the current grant state whether the
                // permission still has to be requested.
                if (pr.needRequest(permissionResult)) {
                    requestPermissions.add(pr);
                }
            }

            // When nothing needs requesting, the flow completes without showing any dialog.
            if (requestPermissions.size() == 0) {
                listener.onComplete();
                finish();
            } else {
                dialogExplain = new ExplanationPermissionDialog(this, new ExplanationPermissionDialog.ExplanationListener() {
                    @Override
                    public void onComplete() {
                        dialogExplain.dismiss();
                        // Only the filtered list is requested, and the answer arrives in
                        // onRequestPermissionsResult with the shared request code.
                        ActivityCompat.requestPermissions(PermissionActivity.this, getPermissionList(requestPermissions), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                    }

                    @Override
                    public void onCancel() {
                        listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
                        dialogExplain = null;
                        finish();
                    }
                });
                String gamename = Utils.getString(R.string.app_name);
                String title = Utils.getString(R.string.title_header_explaination_permission);
                String mess = Utils.getString(R.string.mess_explain_permission_context, gamename);
                String deny = Utils.getString(R.string.button_deny_permission);
                String accept = Utils.getString(R.string.button_accept_permission);
                dialogExplain.show();
                dialogExplain.setup(title, mess, accept, deny);
            }
        } else {
            // With no permission list, setup did not run in this process; the only way out offered
            // is killing the process so the app starts over.
            Utils.showAlert(Utils.getString(R.string.notice), getString(R.string.mess_killapp_openagain, Utils.getString(R.string.app_name)), Utils.getString(R.string.ok), new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }
    }
}
