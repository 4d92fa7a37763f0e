/*
 * Tracks the app's live activities through lifecycle callbacks, in the order they were created,
 * once registered with the Application. Activities are added when created and removed when
 * destroyed. The last entry is the most recently created activity that still exists, which is not
 * always the one in the foreground.
 */
package vng.com.gtsdk.core.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;

public class ActivityProvider implements Application.ActivityLifecycleCallbacks {
    private List<Activity> listActivities = new ArrayList<>();

    /**
     * Returns null when no tracked activity is alive.
     */
    public Activity topActivity() {
        if (listActivities.size() > 0) {
            return listActivities.get(listActivities.size() - 1);
        }
        return null;
    }

    /*
    * Get the topmost activity that is not of SDK
    * */
    public Activity activityNotOfSDK() {
        Activity activity = null;
        if (listActivities.size() > 0) {
            for (int i = listActivities.size() - 1; i >=0; i--) {
                Activity temp = listActivities.get(i);
                if(!(temp instanceof MainActivity || temp instanceof PermissionActivity)) {
                    activity = temp;
                    break;
                }
            }
        }
        return activity;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        listActivities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        listActivities.remove(activity);
    }
}
