/*
 * Receives Firebase Cloud Messaging messages and forwards each one unchanged to
 * GTNotificationJobIntentService, packing it as a parcelable extra under FCM_REMOTE_MSG and
 * enqueuing it, so parsing and display run in that service's background work. A new token is kept
 * as the device token the SDK's logs send.
 */
package vng.com.gtsdk.core.notification.push.fcm;

import android.content.ComponentName;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.notification.push.GTNotificationJobIntentService;

public class GTFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        ComponentName comp = new ComponentName(getApplication().getPackageName(), GTNotificationJobIntentService.class.getName());
        Intent intent = new Intent();
        intent.setComponent(comp);
        intent.putExtra(GTNotificationJobIntentService.FCM_REMOTE_MSG, remoteMessage);
        GTNotificationJobIntentService.enqueueWork(getApplicationContext(), intent);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Utils.saveDeviceToken(getApplicationContext(), s);
    }
}
