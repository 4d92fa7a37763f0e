/*
 * Covers the push paths. A Firebase message handed to GTFirebaseMessagingService is enqueued as
 * JobIntentService work; RecordingJobScheduler captures it, and the test replays each item into
 * GTNotificationJobIntentService to get posted notifications. A new FCM token must be saved. The
 * second test stubs a bootstrap local_push entry, starts the SDK, finds the enqueued PinWorker in
 * WorkManager's database and runs it until its notification is posted.
 */
package vng.com.gtsdk.core.notification.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.os.Bundle;

import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import vng.com.gtsdk.R;
import vng.com.gtsdk.SdkTestCase;
import vng.com.gtsdk.core.helper.PinWorker;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.notification.push.fcm.GTFirebaseMessagingService;

/**
 * C10: a Firebase message handed to GTFirebaseMessagingService goes through
 * GTNotificationJobIntentService to a posted notification; a new token is kept. C11: the
 * bootstrap's local_push schedules PinWorker through WorkManager, which posts its notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PushTest.RecordingJobScheduler.class)
public class PushTest extends SdkTestCase {

    @Test
    public void firebaseMessagesArePostedAndNewTokenIsKept() {
        GTFirebaseMessagingService fcm = Robolectric.buildService(GTFirebaseMessagingService.class).create().get();
        fcm.onNewToken("fcm-token-42");
        // onNewToken must store the token so Utils.loadDeviceToken reads it back.
        assertEquals("fcm-token-42", Utils.loadDeviceToken());

        // The first message carries notification keys (the gcm.n.e flag, a title, a body and a
        // small icon name); the second carries only a data "message" key.
        Bundle withNotification = new Bundle();
        withNotification.putString("gcm.n.e", "1");
        withNotification.putString("gcm.notification.title", "Guild war");
        withNotification.putString("gcm.notification.body", "Starts in 10 minutes");
        withNotification.putString("small_icon", "ic_play");
        Bundle dataOnly = new Bundle();
        dataOnly.putString("message", "Your energy is full");
        // WORK is static, so earlier items are cleared and only these two messages are replayed.
        RecordingJobScheduler.WORK.clear();
        fcm.onMessageReceived(new RemoteMessage(withNotification));
        fcm.onMessageReceived(new RemoteMessage(dataOnly));
        GTNotificationJobIntentService service = Robolectric.buildService(GTNotificationJobIntentService.class).create().get();
        // The scheduler does not run the work here, so each recorded intent is passed straight to
        // onHandleWork.
        for (JobWorkItem work : RecordingJobScheduler.WORK) {
            service.onHandleWork(work.getIntent());
        }

        List<Notification> posted = notifications().getAllNotifications();
        assertEquals(2, posted.size());
        // A message with a title keeps it, uses the named drawable ic_play, posts on a channel
        // whose id starts with the default channel id and that exists in NotificationManager, and
        // opens the app's launch activity when tapped.
        Notification war = find(posted, "Starts in 10 minutes");
        assertEquals("Guild war", war.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_play, war.getSmallIcon().getResId());
        assertTrue(war.getChannelId().startsWith(app.getString(R.string.default_notification_channel_id)));
        assertTrue(app.getSystemService(NotificationManager.class).getNotificationChannel(war.getChannelId()) != null);
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(war.contentIntent).getSavedIntent().getComponent());
        // The data-only message falls back to app_name as its title and gt_ic_vng as its icon.
        Notification energy = find(posted, "Your energy is full");
        assertEquals(app.getString(R.string.app_name), energy.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.gt_ic_vng, energy.getSmallIcon().getResId());
        // both have the default sound: one channel is enough
        assertEquals(war.getChannelId(), energy.getChannelId());
    }

    @Test
    public void bootstrapLocalPushRunsPinWorkerWhichPostsIt() throws Exception {
        // Epoch seconds: update_time is set 1000 seconds ahead and the entry's timer to now.
        long now = System.currentTimeMillis() / 1000;
        stub("/settings", "{\"bootstrap\": {\"local_push\": {\"update_time\": " + (now + 1000)
                + ", \"data\": [{\"content\": \"Daily chest is ready\", \"timer\": " + now + "}]}}}");
        startSdk();
        waitFor(() -> scheduled("Daily chest is ready") != null);

        // Runs the enqueued work directly through the WorkManager processor rather than waiting
        // for the scheduler.
        WorkManagerImpl.getInstance(app).getProcessor().startWork(scheduled("Daily chest is ready").id);
        waitFor(() -> !notifications().getAllNotifications().isEmpty());
        Notification daily = notifications().getAllNotifications().get(0);
        assertEquals("Daily chest is ready", daily.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.app_name), daily.extras.getString(Notification.EXTRA_TITLE));
    }

    /** The enqueued PinWorker work with that content (read off the main thread, as Room wants). */
    private WorkSpec scheduled(String content) {
        try {
            // Runs the lookup on a new single-thread executor and blocks on the result; any
            // failure becomes an AssertionError.
            return Executors.newSingleThreadExecutor().submit(() -> {
                WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
                for (WorkInfo info : workManager.getWorkInfosByTag(PinWorker.class.getName()).get()) {
                    WorkSpec spec = workManager.getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString());
                    // Only ENQUEUED work whose input "content" matches counts; returning null lets
                    // the caller's waitFor keep polling.
                    if (info.getState() == WorkInfo.State.ENQUEUED && content.equals(spec.input.getString("content"))) {
                        return spec;
                    }
                }
                return null;
            }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
    }

    private static Notification find(List<Notification> posted, String text) {
        for (Notification n : posted) {
            // Returns the first notification whose text matches and fails the test when there is
            // none.
            if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) return n;
        }
        throw new AssertionError("no notification " + text);
    }

    /** JobScheduler as Robolectric keeps it, also keeping the work JobIntentService enqueues. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Shared by every test in the class, so callers clear it before use.
         */
        static final List<JobWorkItem> WORK = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // Records the work item, then delegates, so the Robolectric scheduler still keeps the
            // job.
            WORK.add(work);
            return super.enqueue(job, work);
        }
    }
}
