/*
 * Describes one runtime permission, optionally limited to a range of SDK levels and marked
 * required or optional.
 */
package vng.com.gtsdk.core.enums;

import android.content.pm.PackageManager;
import android.os.Build;

public class PassPermission {

    private final int maxSdkVersion;
    private final int minSdkVersion;
    private final String permission;
    private final boolean isRequired;

    public PassPermission(String permission, int minSdkVersion, int maxSdkVersion, boolean isRequired) {
        this.permission = permission;
        this.maxSdkVersion = maxSdkVersion;
        this.minSdkVersion = minSdkVersion;
        this.isRequired = isRequired;
    }

    /**
     * With no bounds given, both limits are -1 and the permission applies on every SDK level and
     * counts as required.
     */
    public PassPermission(String permission) {
        this.permission = permission;
        this.maxSdkVersion = -1;
        this.minSdkVersion = -1;
        this.isRequired = true;
    }

    public String getPermission() {
        return permission;
    }

    /**
     * A bound of -1 switches that limit off. For example, with min 23 and max -1, a denied result
     * on SDK 30 needs a request, while a granted result never does.
     */
    public boolean needRequest(int permissionResult) {
        return  permissionResult == PackageManager.PERMISSION_DENIED  &&
                (minSdkVersion <= Build.VERSION.SDK_INT || minSdkVersion == -1) &&
                (Build.VERSION.SDK_INT <= maxSdkVersion || maxSdkVersion == -1);
    }

    public boolean isRequired() {
        return isRequired;
    }
}
