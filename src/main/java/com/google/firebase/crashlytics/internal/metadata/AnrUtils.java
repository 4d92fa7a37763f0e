/*
 * Helpers of the second crash reporter: reflective access to the private fields of Crashlytics
 * objects, and the recording of the app's ANRs (from the system's process exit reasons, API 30+)
 * as "anr" reports before background initialization goes on. The time of the newest ANR recorded
 * is kept in the file store, so each ANR is recorded once.
 */
package com.google.firebase.crashlytics.internal.metadata;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;

import androidx.annotation.RequiresApi;

import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.common.CrashlyticsController;
import com.google.firebase.crashlytics.internal.persistence.FileStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Only static helpers; the one state they keep is the timestamp file that handleAnr reads and
 * rewrites.
 */
public class AnrUtils {
    /**
     * The file holds the newest recorded ANR timestamp as decimal text, in the milliseconds that
     * ApplicationExitInfo.getTimestamp returns.
     */
    private static final String LAST_ANR_FILE = "last-anr-timestamp";

    /**
     * The field is found on the target's class or any superclass through findField. Null comes
     * back both when the field is missing or unreadable and when its value is null, so callers
     * cannot tell those cases apart.
     */
    public static Object getValue(Object target, String fieldName) {
        try {
            return findField(target.getClass(), fieldName).get(target);
        } catch (ReflectiveOperationException e) {
            Logger.getLogger().e("Could not read field " + fieldName, e);
            return null;
        }
    }

    /**
     * The field is looked up the same way as in getValue. A missing field is only logged, so the
     * caller goes on with the object unchanged.
     */
    public static void setValue(Object target, String fieldName, Object value) {
        try {
            findField(target.getClass(), fieldName).set(target, value);
        } catch (ReflectiveOperationException e) {
            Logger.getLogger().e("Could not set field " + fieldName, e);
        }
    }

    /**
     * The search starts at type and climbs one superclass at a time, returning the first class
     * that declares the name. A subclass field therefore hides a same-named field higher up. The
     * method throws only after the whole chain, up to Object, has been searched.
     */
    private static Field findField(Class<?> type, String fieldName) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                // Needed so private fields can be read and written.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    /**
     * The scan writes one "anr" report for each ANR newer than the stored timestamp, then stores
     * the largest timestamp it wrote. The callback runs last, after success or a caught failure,
     * so background initialization continues either way.
     */
    @RequiresApi(30)
    public static void handleAnr(Context context, FileStore fileStore, CrashlyticsController controller, Runnable callback) {
        try {
            File lastAnrFile = fileStore.getCommonFile(LAST_ANR_FILE);
            // When the file is missing the value is 0, so the first run records every ANR the
            // system still keeps. Text that isn't a number throws NumberFormatException, which the
            // catch below turns into a skipped run.
            long lastAnr = lastAnrFile.exists()
                    ? Long.parseLong(new String(Files.readAllBytes(lastAnrFile.toPath()), StandardCharsets.UTF_8).trim())
                    : 0;
            long newestAnr = lastAnr;
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A null package, pid 0 and max 0 ask for every kept exit of this app's own package,
            // from any of its processes, with no count limit.
            for (ApplicationExitInfo info : activityManager.getHistoricalProcessExitReasons(null, 0, 0)) {
                // The test is a strict greater-than, so an ANR at exactly the stored time is not
                // written again. Example: stored 1000, exits at 900, 1000 and 1500; only 1500 is
                // reported and the file then holds 1500.
                if (info.getReason() == ApplicationExitInfo.REASON_ANR && info.getTimestamp() > lastAnr) {
                    controller.writeReport("anr", info.getTimestamp(), "main", readTrace(info));
                    newestAnr = Math.max(newestAnr, info.getTimestamp());
                }
            }
            // The file is rewritten only when something new was reported.
            if (newestAnr > lastAnr) {
                // FileOutputStream truncates the file, so it holds just the one newest value.
                try (OutputStream out = new FileOutputStream(lastAnrFile)) {
                    out.write(Long.toString(newestAnr).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException | RuntimeException e) {
            Logger.getLogger().e("Could not record ANRs", e);
        }
        // This sits outside the try, so it runs even when recording failed.
        callback.run();
    }

    /** The ANR's thread dump when the system kept one, else its description. */
    @RequiresApi(30)
    private static String readTrace(ApplicationExitInfo info) throws IOException {
        // try-with-resources closes the trace stream, or does nothing when it is null.
        try (InputStream in = info.getTraceInputStream()) {
            if (in == null) {
                return info.getDescription();
            }
            ByteArrayOutputStream trace = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop stops when read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                trace.write(buffer, 0, n);
            }
            // The collected bytes are decoded as UTF-8.
            return trace.toString("UTF-8");
        }
    }
}
