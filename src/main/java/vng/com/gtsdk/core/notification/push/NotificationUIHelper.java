/*
 * Builds and posts one local notification from strings: the setters record title, body, icon,
 * sound, tap intent and notification ID and return this for chaining, and show does all the work.
 * show picks the Intent opened on tap and resolves icon and sound names to drawable and raw
 * resources in the app package, falling back to a bundled icon and the default notification sound.
 * It then creates or updates the notification channel of that sound and posts the notification
 * under NOTIFICATION_ID.
 * Every exception inside show is caught and logged, so callers get no signal whether anything was
 * posted.
 */
package vng.com.gtsdk.core.notification.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;

@SuppressWarnings({"ResultOfMethodCallIgnored", "unused"})
public class NotificationUIHelper {

    private static final String TAG = "NotificationUIHelper";

    private String mSmallIcon = "";
    private String mLargeIcon = "";
    private Uri mUriLargeIcon = null;
    private String mSound = "";
    private boolean mBigText = false;
    private Intent mNotificationIntent = null;
    private String mTitle, mMessage;
    // Default ID 100 applies when setNotificationId is not called; posting with an ID already
    // showing replaces that notification.
    private int NOTIFICATION_ID = 100;

    public NotificationUIHelper(String title, String message) {
        mTitle = title;
        mMessage = message;
    }

    public NotificationUIHelper setSmallIcon(String smallIcon) {
        mSmallIcon = smallIcon;
        return this;
    }

    public NotificationUIHelper setLargeIcon(String largeIcon) {
        mLargeIcon = largeIcon;
        return this;
    }

    public NotificationUIHelper setLargeIcon(Uri uriLargeIcon) {
        mUriLargeIcon = uriLargeIcon;
        return this;
    }

    public NotificationUIHelper setSound(String soundFile) {
        mSound = soundFile;
        return this;
    }

    public NotificationUIHelper setNotificationIntent(Intent Intent) {
        mNotificationIntent = Intent;
        return this;
    }

    public NotificationUIHelper setBigTextStyle(boolean isBigText) {
        mBigText = isBigText;
        return this;
    }

    public NotificationUIHelper setNotificationId(int i) {
        NOTIFICATION_ID = i;
        return this;
    }

    public void show(Context context) {
        try {
            // Empty bodies and the literal text null are rejected before any channel or counter is
            // touched.
            if (TextUtils.isEmpty(mMessage) || mMessage.equalsIgnoreCase("null")) return;

            // Mở bền chính của game khi user touch
            Activity currentAct = null;
            // When the SDK is set up and its activity provider returns a game activity, the tap
            // opens MainActivity with that activity's class name in the CurrentAct extra;
            // otherwise it opens the package's launch activity.
            if(GTSDK.shared != null && GTSDK.shared.activityProvider != null){
                currentAct = GTSDK.shared.activityProvider.activityNotOfSDK();
            }
            Intent intent;
            if(currentAct == null){
                String packageName = context.getPackageName();
                intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            } else {
                intent = new Intent(context, MainActivity.class);
                intent.putExtra("CurrentAct", currentAct.getClass().getName());
            }

            // getLaunchIntentForPackage returns null when the package has no launcher activity;
            // nothing is posted then.
            if (intent == null) return;
            
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // FLAG_IMMUTABLE is added from API 23 on; from API 31 a PendingIntent must declare its
            // mutability, so this keeps getActivity from throwing there.
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                flag |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pContentIntent;
            // An intent from setNotificationIntent replaces the computed one and keeps its own
            // flags; request code 0 means both cases share one PendingIntent slot, which
            // FLAG_UPDATE_CURRENT refreshes with the latest extras.
            if (mNotificationIntent == null) {
                pContentIntent = PendingIntent.getActivity(context, 0, intent, flag);
            } else {
                pContentIntent = PendingIntent.getActivity(context, 0, mNotificationIntent, flag);
            }

            Bitmap notificationLargeIconBitmap = null;
            if (!TextUtils.isEmpty(mLargeIcon)) {
                // getIdentifier returns 0 when no drawable of that name exists, and then no large
                // icon is set.
                int temp = context.getResources().getIdentifier(mLargeIcon, "drawable", context.getPackageName());
                if (temp != 0) {
                    notificationLargeIconBitmap = BitmapFactory.decodeResource(context.getResources(), temp);
                }
            }
            // A missing or unknown small icon name falls back to this bundled drawable, since a
            // notification needs a valid small icon.
            int notificationSmallIcon = R.drawable.gt_ic_vng;

            if (!TextUtils.isEmpty(mSmallIcon)) {
                notificationSmallIcon = context.getResources().getIdentifier(mSmallIcon, "drawable", context.getPackageName());

                if (notificationSmallIcon == 0) {
                    notificationSmallIcon = R.drawable.gt_ic_vng;
                }
            }

            // The default notification sound is kept unless the name matches a raw resource, which
            // is then addressed as an android.resource URI of package and resource ID.
            Uri uriSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (!TextUtils.isEmpty(mSound)) {
                int resSoundId = context.getResources().getIdentifier(mSound, "raw", context.getPackageName());
                if (resSoundId != 0) uriSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + resSoundId);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) return;

            String channelId = context.getString(R.string.default_notification_channel_id);
            // One channel for each sound, which every notification with that sound shares: the ID
            // is the default channel string followed by the sound's URI.
            channelId = channelId + uriSound;

            // Channels exist only from API 26; sound and importance are fixed once a channel is
            // created, so a channel per sound lets each notification carry its own sound. The
            // latest title and body become the channel's name and description.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = android.app.NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(channelId, mTitle, importance);
                // Configure the notification channel.
                mChannel.setDescription(mMessage);
                mChannel.enableLights(true);
                // Sets the notification light color for notifications posted to this
                // channel, if the device supports this feature.
                mChannel.setLightColor(Color.RED);
                if (uriSound != null) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder().build();
                    mChannel.setSound(uriSound, audioAttributes);
                }
                notificationManager.createNotificationChannel(mChannel);
            }
            // On older APIs the channel ID is ignored and the builder's own sound applies;
            // auto-cancel removes the notification when it is tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(notificationSmallIcon)
                .setWhen(System.currentTimeMillis())
                .setContentText(mMessage)
                .setColor(ContextCompat.getColor(context, R.color.colorNotification))
                .setContentTitle(mTitle)
                .setContentIntent(pContentIntent)
                .setAutoCancel(true);
            if (notificationLargeIconBitmap != null) {
                builder.setLargeIcon(notificationLargeIconBitmap);
            }
            if (uriSound != null) {
                builder.setSound(uriSound);
            }

            Log.e("PinWorker", "showNotification\n current: " + Utils.getDate2(System.currentTimeMillis()) + "\n content: " + mMessage + "\n NOTIFICATION_ID: " + NOTIFICATION_ID);
            Notification notif = builder.build();
            notificationManager.notify(NOTIFICATION_ID, notif);

        } catch (Exception e) {
            // Exceptions are logged as warnings and not rethrown.
            android.util.Log.w(TAG, "NotificationUIHelper failed to show notification. Message: " + e.getMessage());
        }
    }
}
