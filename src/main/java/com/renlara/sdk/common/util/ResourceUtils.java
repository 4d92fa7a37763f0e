/*
 * The app's resources looked up by name, through the Context given to init (the Application, see
 * MelteViaApplication).
 */
package com.renlara.sdk.common.util;

import android.content.Context;

public class ResourceUtils {
    private static Context context;

    public static void init(Context context) {
        ResourceUtils.context = context;
    }

    /**
     * The string resource named resName, or null when there is none.
     */
    public static String getString(String resName) {
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
