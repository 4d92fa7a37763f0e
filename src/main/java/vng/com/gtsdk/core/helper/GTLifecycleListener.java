/*
 * Reacts to the lifecycle events of whatever owner it is registered with. On start it re-sends the
 * login-success log for a signed-in user and restarts analytics and payment handling. On stop it
 * halts them, and pause and resume are forwarded to PinIronSource. GTPaymentManager.init() is
 * always called right before GTPaymentManager.shared is used.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.ironsource.PinIronSource;

public class GTLifecycleListener implements LifecycleObserver {
    public Context context;

    public GTLifecycleListener(Context context) {
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        Log.d(Log.TAG, "Returning to foreground…");
        // app moved to foreground

        UserInfo userInfo = GTSDK.currentUserInfo();

        if (userInfo != null) {
            // The login type comes from the user's stored type, but a non-empty signInMethod in
            // ggAuthInfo overrides it.
            String type = UserInfo.stringType(userInfo.type);
            if (userInfo.ggAuthInfo != null && !Utils.isTextEmpty(userInfo.ggAuthInfo.signInMethod)) {
                type = userInfo.ggAuthInfo.signInMethod;
            }
            // Sent only when a user is present; analytics and payment restart either way.
            BaseLoginViewController.sendLogLoginSuccess(userInfo, userInfo.userId, type, context, true);
        }
        // restart tracking in GTAnalytics
        GTAnalytics.init(context);

        GTPaymentManager.init();
        GTPaymentManager.shared.resume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        Log.d(Log.TAG, "Moving to background…");
        // app moved to background

        // stop tracking in GTAnalytics
        GTAnalytics.getInstance().stop();

        GTPaymentManager.init();
        GTPaymentManager.shared.pause();
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause()
    {
        PinIronSource.onPause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume()
    {
        PinIronSource.onResume();
    }
}
