/*
 * Runs one-time upgrade steps when the SDK starts. START reads the last recorded version and
 * calls, by reflection, each update method whose paired version string compares greater than or
 * equal to it. It then records the current SDK version. s_version and s_function are parallel
 * arrays that pair each version with a method name at the same index.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;

import java.lang.reflect.Method;

import vng.com.gtsdk.GTSDK;

public class VersionControl {
    private static Context mContext;
    private static final String LAST_VERSION = "mto_latest_version";
    // no modify, please add new version.
    private static final String[]   s_version  = new String[]   { "1.0.0" };
    private static final String[]   s_function = new String[]   { "update_1_0_0"};
    public static final void START(Context context) {
        mContext = context;
        String lastVersion = Utils.loadString(LAST_VERSION);
        if (lastVersion == null || lastVersion.length() == 0) {
            lastVersion = "0.0.0";
        }
        int count = s_version.length;
        if (count != s_function.length) {
            throw new RuntimeException("s_version and s_function are not same");
        }
        for (int i = 0; i < count; i++) {
            String v = s_version[i];
            // Strings compare character by character. From the default "0.0.0", compareTo("1.0.0")
            // is negative, so update_1_0_0 runs; a stored "1.0.0" gives 0, which also passes.
            if (lastVersion.compareTo(v)<1) {
                String methodName = s_function[i];
                try {
                    Class<?> c = VersionControl.class;
                    // Methods are found by exact name, so renaming update_1_0_0 without changing
                    // s_function makes START throw a RuntimeException.
                    Method method = c.getDeclaredMethod(methodName);
                    method.invoke(null);
                }
                catch(Exception e) {
                    throw new RuntimeException(e.getMessage());
                }
            }
        }
        Utils.saveString(GTSDK.getVersion(), LAST_VERSION);
    }

    private static final void update_1_0_0() {
        String adapter = "vng.com.gtsdk.VersionControl.VersionControlAdapter";
        BaseVersionControl baseVersionControl = BaseVersionControl.create(adapter);
        if (baseVersionControl == null) {
            throw new AssertionError();
        }
        baseVersionControl.update_1_0_0(mContext);
    }
}
