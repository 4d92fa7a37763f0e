/*
 * Lists storage, media and notification permissions, each paired with API-level numbers and a
 * flag, and checks them against the current activity. passPermissionsNeedRequest asks each
 * PassPermission whether its current grant result means it still has to be requested.
 * checkManifest filters a list down to the permissions the app's manifest declares. Both methods
 * get the activity from Utils.getActivity(), so one must be available when they are called.
 */
package vng.com.gtsdk.core.helper;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vng.com.gtsdk.core.enums.PassPermission;

public class PermissionHelper {

    private static ArrayList<PassPermission> defaultPermissionList = new ArrayList<>(
            Arrays.asList(
                    new PassPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, -1, 28, true),
                    new PassPermission(Manifest.permission.READ_EXTERNAL_STORAGE,  -1, 32, true),
                    new PassPermission(Manifest.permission.READ_MEDIA_AUDIO,       33, -1, true),
                    new PassPermission(Manifest.permission.READ_MEDIA_IMAGES,      33, -1, true),
                    new PassPermission(Manifest.permission.READ_MEDIA_VIDEO,       33, -1, true),
                    new PassPermission(Manifest.permission.POST_NOTIFICATIONS,     33, -1, false)
            )
    );

    /**
     * Returns the static list itself, so callers share it and any change they make is seen by
     * everyone.
     */
    public static ArrayList<PassPermission> getDefaultPermissionList() {
        return defaultPermissionList;
    }

    public static ArrayList<PassPermission> passPermissionsNeedRequest(){
        ArrayList<PassPermission> result = new ArrayList<>();

        // Built fresh on each call and, unlike the default list, it leaves out POST_NOTIFICATIONS,
        // so the notification permission is never returned here.
        ArrayList<PassPermission> permissions = new ArrayList<>(
                Arrays.asList(
                        new PassPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, -1, 28, true),
                        new PassPermission(Manifest.permission.READ_EXTERNAL_STORAGE,  -1, 32, true),
                        new PassPermission(Manifest.permission.READ_MEDIA_AUDIO,       33, -1, true),
                        new PassPermission(Manifest.permission.READ_MEDIA_IMAGES,      33, -1, true),
                        new PassPermission(Manifest.permission.READ_MEDIA_VIDEO,       33, -1, true)
                )
        );

        for (PassPermission permission : permissions) {
            // The grant result is either PERMISSION_GRANTED or PERMISSION_DENIED; whether to
            // request is decided by PassPermission.needRequest.
            int permissionResult = ContextCompat.checkSelfPermission(Utils.getActivity(), permission.getPermission());
            if (permission.needRequest(permissionResult)) {
                result.add(permission);
            }
        }

        return result;
    }

    public static ArrayList<String> checkManifest(ArrayList<PassPermission> permissions) {
        ArrayList<String> result = new ArrayList<>();

        for(PassPermission permission : permissions) {
            PackageManager pm = Utils.getActivity().getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(Utils.getActivity().getPackageName(), PackageManager.GET_PERMISSIONS);
                // A missing package info or requested-permissions array skips only this entry; a
                // NameNotFoundException is printed and also skips it.
                if (packageInfo == null || packageInfo.requestedPermissions == null) {
                    continue;
                }
                List<String> requestPermissions = Arrays.asList(packageInfo.requestedPermissions);

                // Returns names in input order, duplicates kept: given WRITE_EXTERNAL_STORAGE and
                // POST_NOTIFICATIONS with only the latter declared, the result holds just
                // POST_NOTIFICATIONS.
                if (requestPermissions.contains(permission.getPermission())) {
                    result.add(permission.getPermission());
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public interface PermissionHelperCallback {
        void onSuccess(boolean granted);
    }
}
