/*
 * Runs as a WorkManager job that shows a scheduled local notification. doWork reads the message,
 * its scheduled time and a work id from the input data, moves that time of day onto today's date
 * and compares it with now. If the gap exceeds the tolerance loaded at construction, it cancels
 * the work id and schedules a replacement through Utils.setWorkerManager. Otherwise it shows a
 * notification titled with the app name. Both paths return success, so WorkManager never retries
 * this work.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.notification.push.NotificationUIHelper;

public class PinWorker extends Worker {

    /**
     * Read from the saved setting "pass_extendLocalPushTime", falling back to
     * Defines.KEY_EXTEND_LOCAL_PUSH_TIME; isFailed compares it with the millisecond gap.
     */
    private final int deltaMillis;
    private WorkerParameters mWorkerParams;
    private Context mContext;

    public PinWorker(
            Context context,
            WorkerParameters params) {
        super(context, params);
        deltaMillis = Utils.loadInt(context, "pass_extendLocalPushTime", Defines.KEY_EXTEND_LOCAL_PUSH_TIME );
        mWorkerParams = params;
        mContext = context;
    }

    @NonNull
    @Override
    public Result doWork() {

        Data data = mWorkerParams.getInputData();
        String content = data.getString("content");
        long timer     = data.getLong("timer", 0);
        int id         = data.getInt("id", 0);
        UUID uuid      = mWorkerParams.getId();

        // Missing or empty content ends the job with success, without showing or rescheduling
        // anything.
        if (TextUtils.isEmpty(content)) {
            return Result.success();
        }

        long current = System.currentTimeMillis();

            // move the scheduled time of day onto today's date
            Calendar timerCalendar = Calendar.getInstance();
            timerCalendar.setTimeInMillis(timer);
            Calendar timerNow = Calendar.getInstance();
            timerNow.setTimeInMillis(current);
            // Only the date fields change and the time of day stays. A timer for 20:00 three days
            // ago becomes 20:00 today, so a run at 20:05 gives a gap of 5 minutes.
            timerCalendar.set(timerNow.get(Calendar.YEAR), timerNow.get(Calendar.MONTH), timerNow.get(Calendar.DAY_OF_MONTH));
            long newTimer = timerCalendar.getTimeInMillis();

            // The absolute value treats running early and running late by the same amount alike.
            long timeDiff     = Math.abs(newTimer - current);
            boolean isFailed  = isFailed(timeDiff);

            log("doWork\n "+
                "current: "    + Utils.getDate2(System.currentTimeMillis()) + "\n "+
                "uuid: "       + uuid                        + "\n "+
                "content: "    + content                     + "\n "+
                "timer: "      + Utils.getDate2(newTimer)    + "\n "+
                "isFailed: "   + isFailed                    + "\n "+
                "delay: "      + Utils.convertMillisToTime(timeDiff));

            if (isFailed) {
                Utils.cancelWorkManager(id);
                // The original timer is passed on, not newTimer, with a new random int seeded from
                // content, timer and the current time.
                Utils.setWorkerManager(content, timer, new Random(content.hashCode() + timer + System.currentTimeMillis()).nextInt());
                return Result.success();
            }

        String title = GameInfo.getAppName(mContext);

        new NotificationUIHelper(title, content)
                .setNotificationId((title + content).hashCode() + new Random(System.currentTimeMillis()).nextInt())
                .show(mContext);

        return Result.success();
    }

    private boolean isFailed(long timeDiff) {
        return timeDiff > deltaMillis;
    }

    private void log(String message) {
        Log.e("PinWorker", message);
    }
}
