/*
 * Records the app's first install time once in a private file and serves it from a static cache.
 * id() creates the file on first use by querying the package manager, then reads it back and keeps
 * the text in sID for later calls. On Gingerbread and above the value is
 * PackageInfo.firstInstallTime in milliseconds; below that it is the APK file's last-modified
 * time. A failure while reading yields the string "unknown".
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class GTInstallation
{
    private static final String  INSTALLATION = "M6_FIRST_INSTALLTIME";
    /**
     * Set after the first read. An "unknown" returned by readInstallationFile is cached too, but
     * an exception inside id leaves it null, so the next call tries again.
     */
    private static       String  sID          = null;

    /**
     * @param context
     *         {@link Context}
     * @return string of the stored first install time.
     */
    public synchronized static String id(Context context)
    {
        if (sID == null)
        {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try
            {
                // The file is written only when absent, so later launches reuse the first recorded
                // value even after the app is updated.
                if (! installation.exists())
                    writeInstallationFile(installation, context);
                sID = readInstallationFile(installation);
            }
            catch (Exception e)
            {
                return "unknown";
            }
        }
        return sID;
    }

    /**
     * @param installation
     *         {@link File}
     * @return {@link String}
     */
    private static String readInstallationFile(File installation)
    {
        try
        {
            RandomAccessFile f = new RandomAccessFile(installation, "r");
            // Reads the whole file and decodes it with the platform default charset, matching the
            // getBytes() used when writing.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();
            return new String(bytes);
        }
        catch (Exception e)
        {
            return "unknown";
        }

    }

    /**
     * @param installation
     *         {@link File}
     * @param context
     *         {@link Context}
     */
    private static void writeInstallationFile(File installation, Context context)
    {
        try
        {
            FileOutputStream out = new FileOutputStream(installation);
            PackageInfo packageInfo = null;

            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            String id;
            // Either branch produces a decimal string of milliseconds, or null if the lookup
            // fails.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            {
                id = installTimeFromPackageManager(packageInfo);
            }
            else
            {
                id = apkUpdateTime(context.getPackageManager(), context.getPackageName());
            }
            // A null id makes getBytes throw. The catch below then leaves the file created but
            // empty, so later reads return an empty string.
            out.write(id.getBytes());
            out.close();
        }
        catch (Exception e)
        {

        }

    }

    /**
     * @param manager
     *         {@link PackageManager}
     * @param packageName
     *         {@link String}
     * @return string of update time
     */
    private static String apkUpdateTime(PackageManager manager, String packageName)
    {
        try
        {
            ApplicationInfo app = manager.getApplicationInfo(packageName, 0);
            File apkFile = new File(app.sourceDir);
            long time = apkFile.lastModified();
            // Returns null when the APK file is not present, since lastModified would then report
            // 0.
            return apkFile.exists() ? Long.toString(time) : null;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * @param pi
     *         {@link PackageInfo}
     * @return string of first install time
     */
    private static String installTimeFromPackageManager(PackageInfo pi) {
    	  try {
    		long time = pi.firstInstallTime;
    		return Long.toString(time);
		}catch ( Exception e) {
			return null;
		}

    }

}
