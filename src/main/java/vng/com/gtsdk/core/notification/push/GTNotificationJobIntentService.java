/*
 * Runs queued push-message work off the main thread: enqueueWork hands an Intent to the job queue
 * under one fixed job ID, onHandleWork takes the RemoteMessage parcelable from the extra keyed by
 * FCM_REMOTE_MSG, and handlePushMessage turns it into title, body, icon and sound strings. A
 * notification payload takes its text from the notification part and optional icon and sound names
 * from the data map. A data-only payload takes everything from the data keys message, title,
 * large_icon, small_icon and sound. Both paths end in sendNotification, which fills a missing
 * title from the app name and passes the strings to NotificationUIHelper for display.
 */
package vng.com.gtsdk.core.notification.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.GameInfo;

public class GTNotificationJobIntentService extends JobIntentService {
    private final static String TAG = "GTNotificationJobIntent";
    /**
     * The Firebase messaging service stores the RemoteMessage under this key; both sides must use
     * the same string or onHandleWork reads null and nothing is shown.
     */
    public static String FCM_REMOTE_MSG = "fcm.remote.msg";

    /**
     * All work for this service is queued under this one ID, so every push message goes to the
     * same job.
     */
    private static final int JOB_ID = 1000;

    public static void enqueueWork(Context ctx, Intent intent) {
        enqueueWork(ctx, GTNotificationJobIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d("GTSDK", "onHandleWork() called with: intent = [" + intent + "]");
        RemoteMessage remoteMessage = intent.getParcelableExtra(FCM_REMOTE_MSG);
        handlePushMessage(remoteMessage);
    }


    private void handlePushMessage(RemoteMessage remoteMessage) {
        // An intent without the extra yields null here, and the message is dropped silently.
        if (null == remoteMessage) {
            return;
        }

        Log.d("GTSDK", "From: " + remoteMessage.getFrom());

        if (remoteMessage.getNotification() != null) {
            Log.d("GTSDK", "Message Notification Body: " + remoteMessage.getNotification().getBody());

            String notiBody = remoteMessage.getNotification().getBody();
            String notiTitle = remoteMessage.getNotification().getTitle();
            String largeIcon = "";
            String smallIcon = "";
            String sound = "";

            // Icon and sound names stay empty unless the data map has entries; a missing key gives
            // null, which NotificationUIHelper's isEmpty checks treat like empty.
            if (remoteMessage.getData().size() > 0) {
                largeIcon = remoteMessage.getData().get("large_icon");
                smallIcon = remoteMessage.getData().get("small_icon");
                sound = remoteMessage.getData().get("sound");
            }

            sendNotification(notiTitle, notiBody, largeIcon, smallIcon, sound);

        } else if (remoteMessage.getData().size() > 0) {
            Log.d("GTSDK", "Message data payload: " + remoteMessage.getData());

            String message = remoteMessage.getData().get("message");
            String title = remoteMessage.getData().get("title");
            String largeIcon = remoteMessage.getData().get("large_icon");
            String smallIcon = remoteMessage.getData().get("small_icon");
            String sound = remoteMessage.getData().get("sound");

            if (TextUtils.isEmpty(title)) {
                // Set title = GameName when title is null!!!
                title = GameInfo.getAppName(getApplicationContext());
            }
            // A data-only message with empty or missing message text is dropped without a
            // notification.
            if (!TextUtils.isEmpty(message)) {
                sendNotification(title, message, largeIcon, smallIcon, sound);
            }
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param msg FCM message body received.
     */
    private void sendNotification(String title, String msg, String largeIcon, String smallIcon, String sound) {

        // Titles that are empty or the literal text null in any case get the app name; this also
        // covers notification payloads, whose title is not checked earlier.
        if(TextUtils.isEmpty(title) || "null".equalsIgnoreCase(title)){
            title = GameInfo.getAppName(getApplicationContext());
        }

        try {
            // A body equal to the text null is printed instead of shown; a missing body shows the
            // title alone.
            if(!"null".equalsIgnoreCase(msg)){
                NotificationUIHelper notification = new NotificationUIHelper(title, msg);
                // The ID adds the hash of title plus message to a random int seeded by the current
                // time, so identical messages usually get distinct IDs and do not replace each
                // other.
                notification
                    .setSmallIcon(smallIcon)
                    .setLargeIcon(largeIcon)
                    .setSound(sound)
                    .setNotificationId((title + msg).hashCode() + new Random(System.currentTimeMillis()).nextInt())
                    .show(getApplicationContext());
            } else {
                System.out.println("Push Notification Value: " + msg);
            }

        } catch (Exception e) {
            // Any exception while building or showing is printed and swallowed rather than
            // propagated out of the job.
            System.out.println("Error in push notification: " + e.getMessage());
        }
    }

}
