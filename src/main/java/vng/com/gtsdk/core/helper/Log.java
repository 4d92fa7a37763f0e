/*
 * Gates all SDK logging behind one static flag that stays off until setup() reads the manifest
 * meta-data key "vng.gtsdk.VNGLog". Each level has overloads taking either an object, whose
 * runtime class name becomes the tag, or a plain string tag. They also take either a message or an
 * exception. A null tag source falls back to TAG. Calls made while the flag is off are dropped
 * silently, including every call made before setup().
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Log {
    public static final String TAG = "GTSDK_LOG";
    /**
     * Public and mutable, so it can also be toggled directly; setup() overwrites it.
     */
    public static boolean IS_LOG_ENABLE = false;

    public static void setup() {
        // Needs Utils.getContext() to return a usable context, because getMetadata dereferences
        // it.
        IS_LOG_ENABLE = getConfigRelease();
    }

    public static boolean getConfigRelease() {
        String keyLog = getMetadata(Utils.getContext(), "vng.gtsdk.VNGLog");
        // Absent (null) or no meta-data at all ("") leaves logging off.
        if (!Utils.isTextEmpty(keyLog)) {
            // Only the value 1 enables logging; 0 and any other integer disable it. A value that
            // is not an integer text makes parseInt throw NumberFormatException.
            switch (Integer.parseInt(keyLog)) {
                case 0:
                    return false;
                case 1:
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the named string meta-data, or null if the key is absent or is not stored as a
     * string. Returns "" when there is no meta-data bundle or the package cannot be found.
     */
    public static String getMetadata(Context context, String name) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                return bundle.getString(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    //----- Log Error
    public static void e(Object pObject, Exception pException) {
        // When enabled, pException must be non-null, because its message and stack trace are read.
        if (IS_LOG_ENABLE) {
            if (pObject != null)
                android.util.Log.e(pObject.getClass().getName(), pException.getMessage(), pException);
            else
                android.util.Log.e(TAG, pException.getMessage(), pException);
        }
    }

    //--- LOG WARNING
    public static void w(Object pObject, Exception pException) {
        if (IS_LOG_ENABLE) {
            if (pObject != null)
                android.util.Log.w(pObject.getClass().getName(), pException.getMessage(), pException);
            else
                android.util.Log.w(TAG, pException.getMessage(), pException);
        }
    }

    //--- LOG DEBUG
    public static void d(Object pObject, Exception pException) {
        if (IS_LOG_ENABLE) {
            if (pObject != null)
                android.util.Log.d(pObject.getClass().getName(), pException.getMessage(), pException);
            else
                android.util.Log.d(TAG, pException.getMessage(), pException);
        }
    }

    //--- LOG INFO
    public static void i(Object pObject, Exception pException) {
        if (IS_LOG_ENABLE) {
            if (pObject != null)
                android.util.Log.i(pObject.getClass().getName(), pException.getMessage(), pException);
            else
                android.util.Log.i(TAG, pException.getMessage(), pException);
        }
    }


    //----- Log Error
    public static void e(Object pObject, String pMessage) {
        // The tag is the fully qualified runtime class name of pObject, so logs from different
        // classes are separated by tag.
        if (IS_LOG_ENABLE) {
            if (pObject != null)
                android.util.Log.e(pObject.getClass().getName(), pMessage);
            else
                android.util.Log.e(TAG, pMessage);
        }
    }

    //--- LOG WARNING
    public static void w(Object pObject, String pMessage) {
        if (IS_LOG_ENABLE) {
            if (pObject != null)
                android.util.Log.w(pObject.getClass().getName(), pMessage);
            else
                android.util.Log.w(TAG, pMessage);
        }
    }

    //--- LOG DEBUG
    public static void d(Object pObject, String pMessage) {
        if (IS_LOG_ENABLE) {
            if (pObject != null)
                android.util.Log.d(pObject.getClass().getName(), pMessage);
            else
                android.util.Log.d(TAG, pMessage);
        }
    }

    //--- LOG INFO
    public static void i(Object pObject, String pMessage) {
        if (IS_LOG_ENABLE) {
            if (pObject != null)
                android.util.Log.i(pObject.getClass().getName(), pMessage);
            else
                android.util.Log.i(TAG, pMessage);
        }
    }

    //----- Log Error
    public static void e(String pObject, String pMessage) {
        // String-tag overloads pass the tag straight through; ErrorCode and PinWorker log through
        // these.
        if (IS_LOG_ENABLE) {
            if (pObject != null)
                android.util.Log.e(pObject, pMessage);
            else
                android.util.Log.e(TAG, pMessage);
        }
    }

    //--- LOG WARNING
    public static void w(String pObject, String pMessage) {
        if (IS_LOG_ENABLE) {
            if (pObject != null)
                android.util.Log.w(pObject, pMessage);
            else
                android.util.Log.w(TAG, pMessage);
        }
    }

    //--- LOG DEBUG
    public static void d(String pObject, String pMessage) {
        if (IS_LOG_ENABLE) {
            if (pObject != null)
                android.util.Log.d(pObject, pMessage);
            else
                android.util.Log.d(TAG, pMessage);
        }
    }

    //--- LOG INFO
    public static void i(String pObject, String pMessage) {
        if (IS_LOG_ENABLE) {
            if (pObject != null)
                android.util.Log.i(pObject, pMessage);
            else
                android.util.Log.i(TAG, pMessage);
        }
    }

}
