/*
 * Serves as the one entry point a game calls. INIT creates the shared instance, and its initMember
 * sets up attribution, analytics, the push token, remote config, language, the country and
 * bootstrap requests, and a background latency-probe loop; a permission request then decides which
 * of the caller's callbacks runs. Screens such as web pages, customer support and notifications
 * open through MainActivity.show and a stack of ViewControllers: the presentController methods
 * push onto it, and dismissController pops it and closes the activity once it is empty. Concurrent
 * permission requests share two status fields and a monitor, so later callers wait for the one in
 * progress. Most static helpers read shared and the stored login, so INIT must run first.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.OperationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.ActivityProvider;
import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.GTLifecycleListener;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.PingParser;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.VersionControl;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.interfaces.IPermissionRequestStatus;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.GameUser;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.model.PingInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.model.UserNotificationInfo;
import vng.com.gtsdk.core.network.P13API;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.network.request.RequestBootstrapSynchronize;
import vng.com.gtsdk.core.network.request.RequestCountrySynchronize;
import vng.com.gtsdk.core.network.request.RequestListenerSynchronize;
import vng.com.gtsdk.core.network.request.SynchronizeBlock;
import vng.com.gtsdk.core.translation.FreeTranslateAdapter;
import vng.com.gtsdk.core.translation.PrivateTranslateAdapter;
import vng.com.gtsdk.core.translation.TranslateAdapter;
import vng.com.gtsdk.core.usernotification.ViewController.UserNewNotificationViewController;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationViewController;
import vng.com.gtsdk.core.webpage.ShowPageListener;
import vng.com.gtsdk.ironsource.IronAdapter;
import vng.com.gtsdk.ironsource.PinIronSource;
import vng.com.gtsdk.ironsource.PinLevelPlayRewardedVideoListener;
import vng.com.gtsdk.ironsource.RewardVideo;
import vng.com.gtsdk.platform.IPlatform;

/**
 * Holds the SDK state in one instance, reached through the static shared field. The controllers
 * list is a stack of on-screen ViewControllers: the last element is the visible one, and the ones
 * below it are kept hidden until they are revealed again.
 */
public class GTSDK {
    /**
     * Built in initMember from the GTSDK.json asset. Static methods read it through
     * shared.gameInfo to get game ID, version, country and AIHelp keys, so it is only valid after
     * INIT.
     */
    public GameInfo gameInfo;
    /**
     * Replaced on every call to close(FinishActivityCallback); only the latest callback passed to
     * that overload is kept.
     */
    public FinishActivityCallback mFinishActivityCallback;
    /**
     * Sent as sdk_version in the open-app log and as vng_ge_sdk_version on every AppsFlyer event
     * built by customAppsflyerParams.
     */
    public static String getVersion() {
        return "2.3.52";
    }
    public interface FinishActivityCallback {
        void onSuccess();
    }
    /**
     * Used both for INIT's result and as the callback PermissionActivity.setup receives; INIT
     * reports any permission failure to it with code 1 and the original message.
     */
    public interface GTSDKListener {
        void onComplete();
        void onFail(int code, String message);
    }
    /**
     * True whenever MainActivity has a current activity. close() finishes that activity, but this
     * check depends only on MainActivity clearing the field.
     */
    public static boolean isRunning() {
        return MainActivity.currentActivity != null;
    }
    public static int CODE_PERMISSION_DENY = -1;
    public interface RequestPermissionListener {
        void onSuccess();
        void onFailed(int code, String message);
    }

    /**
     * Passes the activity from Utils.getActivity as context, so it relies on a prior
     * Utils.setActivity. initMember calls this through shared, which INIT assigns before
     * initMember runs.
     */
    public String getAppsFlyerId() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(Utils.getActivity());
    }

    /**
     * Tracks the INIT-time request (isSkipDearGamer true). Once Success it stays Success, and
     * later INIT calls return at once. Fail is kept only to answer callers that were waiting.
     */
    private static IPermissionRequestStatus permissionRequestStatus = new IPermissionRequestStatus.PermissionRequestIdle();
    /**
     * Tracks requests from requestPermission. It returns to Idle after every outcome, so each
     * later game request shows PermissionActivity again.
     */
    private static IPermissionRequestStatus gamePermissionRequestStatus = new IPermissionRequestStatus.PermissionRequestIdle();
    /**
     * Monitor that waiting callers block on; every path that finishes a request calls notifyAll on
     * it, which wakes all waiters at once.
     */
    private static final Object lock = new Object();
    /**
     * One entry per activity passed to registerCallbackSDKClosed, holding its close receiver and
     * the lifecycle callbacks that remove it. An entry is removed when that activity is destroyed
     * or unregisterCallbackSDKClosed is called.
     */
    private static HashMap<Activity, Pair<BroadcastReceiver, Application.ActivityLifecycleCallbacks>> mapCallbackEvent = new HashMap<Activity, Pair<BroadcastReceiver, Application.ActivityLifecycleCallbacks>>();

    /**
     * Created lazily by the first INIT and never cleared in this class; every later INIT reuses it
     * without running initMember again.
     */
    public static GTSDK shared = null;
    /**
     * Shared-preferences key under which setUserGame stores the GameUser JSON and getUserGame
     * reads it.
     */
    public static String USER_GAME_KEY = "USER_GAME_KEY";
    /**
     * The activity is used only for its Application during first-time setup, but migrate and the
     * permission request run on every call. A repeat INIT after a successful permission request
     * completes right away without showing any UI.
     */
    public static void INIT(Activity activity, ArrayList<String> permission, GTSDKListener listener) {
        if (shared == null) {
            shared = new GTSDK();
            shared.initMember(activity.getApplication());
        }
        // Runs on every INIT but does nothing after the first success, because of the stored
        // MIGRATE_WORK_MANAGER flag.
        migrate(activity);
        requestPermissionInternal(activity, permission, true, new RequestPermissionListener() {
            @Override
            public void onSuccess() {
                listener.onComplete();
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onFail(1, message);
            }
        });
    }

    /**
     * Moves each saved alarm to WorkManager, one time only. The same index i reads alarmIDs and
     * localPushes, so the two stored lists must line up entry for entry and localPushes must be at
     * least as long as alarmIDs; otherwise get(i) throws before the flag is saved.
     */
    private static void migrate(Activity activity) {
        boolean isMigrateWorkManager = Utils.loadBoolean("MIGRATE_WORK_MANAGER", false);
        if (!isMigrateWorkManager) {
            List<Integer> alarmIDs = Utils.loadListAlarmID(activity);
            ArrayList<BootInfo.LocalPush> localPushes = Utils.loadAlarmContent(activity);
            for (int i = 0; i < alarmIDs.size(); i++) {
                Utils.cancelAlarmManager(activity, alarmIDs.get(i));
                Utils.setWorkerManager(activity, localPushes.get(i).content, localPushes.get(i).timer, alarmIDs.get(i));
            }
            // Saved only after the loop finishes, so an exception during the loop leaves the flag
            // false and the whole migration runs again on the next INIT.
            Utils.saveBoolean(true, "MIGRATE_WORK_MANAGER");
        }
    }

    /**
     * Game-facing entry: with isSkipDearGamer false it never short-circuits on an earlier success
     * and never uses the SkipDearGamer metadata, so on API 23+ it opens PermissionActivity unless
     * another request is running.
     */
    public static void requestPermission(Activity activity, ArrayList<String> permission, RequestPermissionListener listener) {
        requestPermissionInternal(activity, permission, false, listener);
    }
    /**
     * Permission state machine. A running request of either kind makes the caller wait on lock. On
     * API 23+ the request either completes at once through the SkipDearGamer metadata or goes
     * through PermissionActivity, whose callback updates the matching status and wakes the
     * waiters. Below API 23 it completes immediately.
     */
    private static void requestPermissionInternal(Activity activity, ArrayList<String> permission, boolean isSkipDearGamer, RequestPermissionListener listener) {

        // Only the INIT path can skip the UI after an earlier success; a stored Fail does not
        // short-circuit, so the next INIT runs the request again.
        if (permissionRequestStatus instanceof IPermissionRequestStatus.PermissionRequestSuccess && isSkipDearGamer) {
            listener.onSuccess();
            return;
        }
        else if ((permissionRequestStatus instanceof IPermissionRequestStatus.PermissionRequesting) ||
                (gamePermissionRequestStatus instanceof IPermissionRequestStatus.PermissionRequesting)) {
            // Another request is running: wait for it to finish, then answer from its result
            new Thread(() -> {
                // The wait happens on a new thread so the main thread is never blocked. The wait
                // has no timeout; it lasts while a request is still running, so a request that
                // finished before this thread got the lock is not waited for.
                try {
                    synchronized (lock) {
                        Log.d("Permission_TEST","Start request - lock");
                        while ((permissionRequestStatus instanceof IPermissionRequestStatus.PermissionRequesting) ||
                                (gamePermissionRequestStatus instanceof IPermissionRequestStatus.PermissionRequesting)) {
                            lock.wait();
                        }
                    }
                    // Back on the main thread. An INIT caller is answered from the stored status
                    // when that status is Success or Fail; after a game request it starts over,
                    // as a game caller always does, which can make it wait again if another
                    // request is running by then.
                    Utils.runOnMainThread(() -> {
                        if (isSkipDearGamer) {
                            if (permissionRequestStatus instanceof IPermissionRequestStatus.PermissionRequestSuccess) {
                                listener.onSuccess();
                            } else if (permissionRequestStatus instanceof IPermissionRequestStatus.PermissionRequestFail) {
                                IPermissionRequestStatus.PermissionRequestFail temp = (IPermissionRequestStatus.PermissionRequestFail) permissionRequestStatus;
                                listener.onFailed(temp.getCode(), temp.getMessage());
                            } else {
                                requestPermissionInternal(activity, permission, true, listener);
                            }
                        } else {
                            requestPermissionInternal(activity, permission, false, listener);
                        }
                    });
                } catch (Exception e) {
                    // Any exception while waiting, such as InterruptedException, is reported as
                    // code -1 with the unknown-error code string.
                    Utils.runOnMainThread(() -> listener.onFailed(-1, ErrorCode.UNKOWN.getErrorCodeWithPrefix()));
                }
            }).start();
            return;
        }
        // Runtime permission prompts exist from API 23; older devices grant permissions at install
        // time, which is the else branch.
        if (Build.VERSION.SDK_INT >= 23) {
            // Set first, so the metadata lookup on the next line reads from this activity.
            Utils.setActivity(activity);
            boolean keySkipPermissionRequest = Utils.getBooleanMetadata(Utils.getActivity(), "vng.sdk.SkipDearGamer");

            // Only INIT honours the vng.sdk.SkipDearGamer manifest flag. It records a lasting
            // Success with no UI and still calls notifyAll so that waiting callers resume.
            if (isSkipDearGamer && keySkipPermissionRequest) {
                permissionRequestStatus = new IPermissionRequestStatus.PermissionRequestSuccess();
                listener.onSuccess();
                synchronized (lock) {
                    lock.notifyAll();
                }
            } else {
                // Setting Requesting before the activity starts sends any call made meanwhile into
                // the waiting branch above.
                if (isSkipDearGamer) permissionRequestStatus = new IPermissionRequestStatus.PermissionRequesting();
                else gamePermissionRequestStatus = new IPermissionRequestStatus.PermissionRequesting();
                Log.d("Permission_TEST","Start request");
                // The listener is registered before startActivity, so it is in place when
                // PermissionActivity starts.
                PermissionActivity.setup(permission, new GTSDKListener() {
                    @Override
                    public void onComplete() {
                        // On success INIT stores a lasting Success, while a game request goes back
                        // to Idle. The listener is called before notifyAll, so the direct caller
                        // hears first.
                        if (isSkipDearGamer) permissionRequestStatus = new IPermissionRequestStatus.PermissionRequestSuccess();
                        else gamePermissionRequestStatus = new IPermissionRequestStatus.PermissionRequestIdle();
                        listener.onSuccess();
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // On failure INIT stores Fail with the code and message so waiting INIT
                        // callers can be given the same result; a game request goes back to Idle.
                        if (isSkipDearGamer) permissionRequestStatus = new IPermissionRequestStatus.PermissionRequestFail(code, message);
                        else gamePermissionRequestStatus = new IPermissionRequestStatus.PermissionRequestIdle();
                        listener.onFailed(code, message);
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }
                });
                Intent myIntent = new Intent(activity, PermissionActivity.class);
                // Tells PermissionActivity whether this is the INIT flow or a game request.
                myIntent.putExtra(PermissionActivity.IS_CHECK_SKIP_DEAR_GAMER, isSkipDearGamer);
                activity.startActivity(myIntent);
            }
        }
        else {
            // Sets both statuses, so a game request made now also leaves the INIT status at
            // Success.
            permissionRequestStatus = new IPermissionRequestStatus.PermissionRequestSuccess();
            gamePermissionRequestStatus = new IPermissionRequestStatus.PermissionRequestIdle();
            listener.onSuccess();
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }
    /**
     * A repeated call for an activity already registered is ignored, and the new runnable is
     * discarded. The runnable runs when close() broadcasts sdk_close_event. Cleanup happens on its
     * own when the activity is destroyed, or by calling unregisterCallbackSDKClosed.
     */
    public static void registerCallbackSDKClosed(Activity targetActivity, Runnable runnable) {
        if (mapCallbackEvent.get(targetActivity) != null) return;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter already limits delivery to this action; the check also guards against
                // other intents reaching the receiver.
                if ("sdk_close_event".equals(intent.getAction())) {
                    Log.e("onReceive",intent.getAction());
                    runnable.run();
                }
            }
        };
        // Only onActivityDestroyed does anything; the other callbacks exist because the interface
        // requires them.
        Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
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
                // These callbacks are registered on the Application, so they fire for every
                // activity; only the destruction of the registered activity triggers cleanup.
                if (targetActivity == activity) {
                    mapCallbackEvent.remove(targetActivity);
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    activity.unregisterReceiver(receiver);
                }
            }
        };
        // The map entry is stored before registering, so a nested call for the same activity would
        // see it and return early.
        mapCallbackEvent.put(targetActivity, Pair.create(receiver, lifecycleCallbacks));
        targetActivity.registerReceiver(receiver, new IntentFilter("sdk_close_event"));
        targetActivity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Does nothing for an activity that is not registered, so calling it twice or after the
     * activity is destroyed is harmless.
     */
    public static void unregisterCallbackSDKClosed(Activity targetActivity) {
        Pair<BroadcastReceiver, Application.ActivityLifecycleCallbacks> pair = mapCallbackEvent.get(targetActivity);
        if (pair != null) {
            targetActivity.unregisterReceiver(pair.first);
            targetActivity.getApplication().unregisterActivityLifecycleCallbacks(pair.second);
            mapCallbackEvent.remove(targetActivity);
        }
    }
    /**
     * A stored lastLoginType of 0 means nobody is logged in. Otherwise the user is loaded fresh
     * from storage on every call, so callers get a new object each time. userId is cut at the
     * first '-': "12345-abc" becomes "12345", and an ID without '-' is returned unchanged.
     */
    public static UserInfo currentUserInfo() {
        int type = Utils.loadInt("lastLoginType");
        if (type == 0) {
            return null;
        }
        UserInfo info = UserInfo.loadUserWithType(type);
        if (info != null) {
            info.userId = info.userId.split("-")[0];
        }
        return info;
    }

    /**
     * Set by reflection in initMember from FirebaseRemoteConfig.getInstance; it stays null if that
     * class is not on the classpath.
     */
    private Object remoteConfig;
    /**
     * Calls FirebaseRemoteConfig only through reflection, so the SDK compiles and runs without
     * that dependency. On a successful fetch every key from getAll is read again with getString,
     * so the listener always gets a String-to-String map, such as {"flag" -> "true"}.
     */
    public void fetchConfig(RemoteConfigListener listener) {
        try {
            Class<?> firebaseRemoteConfigClass = Class.forName(const_fb_remote_config);
            Method fetchAndActivate = firebaseRemoteConfigClass.getMethod("fetchAndActivate");
            Task<Boolean> task = (Task<Boolean>) fetchAndActivate.invoke(remoteConfig);
            task.addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {
                        try {
                            Method getAll = firebaseRemoteConfigClass.getDeclaredMethod("getAll");
                            Method getString = firebaseRemoteConfigClass.getDeclaredMethod("getString", String.class);
                            Map<String, Object> dict = (Map<String, Object>) getAll.invoke(remoteConfig);
                            HashMap<String, String> res = new HashMap<>();
                            for(String key: dict.keySet()) {
                                res.put(key, (String) getString.invoke(remoteConfig, key));
                            }
                            listener.onSuccess(res);
                        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                            listener.onFail();
                        }
                    } else {
                        Log.d("GTSDK", "failed");
                        listener.onFail();
                    }

                }
            });

        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            listener.onFail();
        }


    }

    /**
     * Does nothing when no SDK activity is showing, and in that case the controller stack is not
     * cleared. The close broadcast is sent before finish(), so registered runnables run while the
     * activity still exists, and only when at least one activity is registered.
     */
    public void close() {
        if (MainActivity.currentActivity != null) {
            if (!mapCallbackEvent.isEmpty()) {
                MainActivity.currentActivity.sendBroadcast(new Intent("sdk_close_event"));
            }
            hideHud();
            controllers.clear();
            GTSocialManager.clearSocialActive();
            MainActivity.currentActivity.finish();
        }
    }

    /**
     * Differs from close(): it sends no close broadcast and does not clear social state. It clears
     * the static login-channel cache when a login controller is on the stack, and it removes the
     * exit animation.
     */
    public void close(FinishActivityCallback finishActivityCallback) {
        mFinishActivityCallback = finishActivityCallback;
        if (MainActivity.currentActivity != null) {
            hideHud();
            for (int i = 0; i < controllers.size(); i++) {
                // The static BaseLoginViewController.s_loginChannels is set to null once for any
                // login controller found on the stack.
                if (controllers.get(i) instanceof BaseLoginViewController) {
                    BaseLoginViewController.s_loginChannels = null;
                }
            }
            controllers.clear();
            MainActivity.currentActivity.finish();
            // overridePendingTransition(0, 0) called right after finish() removes the closing
            // animation.
            MainActivity.currentActivity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Pushes a centred dialog-sized view. The previous top view is hidden rather than removed, so
     * dismissController can show it again, and its keyboard is closed. The width is 340 dp
     * converted with the system density: at density 2.0 that is 680 px, at 3.0 it is 1020 px.
     */
    public void presentController(ViewController controller) {
        int lastIndex = controllers.size() - 1;
        if (lastIndex >= 0) {
            ViewController currentController = controllers.get(lastIndex);
            View view = currentController.getView();
            view.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) Utils.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        View view = controller.getView();
        int width = (int)(340 * density);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        MainActivity.currentActivity.addView(view, layoutParams);
        // Only this variant makes the window background transparent; the full-screen variants
        // leave the background as it is.
        MainActivity.currentActivity.getWindow().setBackgroundDrawableResource(R.color.background_transparent);
        controllers.add(controller);
    }

    /**
     * Same push logic as presentController, but the view fills the parent with 20 px margins.
     * These are raw pixels, not scaled by density.
     */
    public void presentControllerFullUI(ViewController controller) {
        int lastIndex = controllers.size() - 1;
        if (lastIndex >= 0) {
            ViewController currentController = controllers.get(lastIndex);
            View view = currentController.getView();
            view.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) Utils.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        View view = controller.getView();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(20,20,20,20);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        MainActivity.currentActivity.addView(view, layoutParams);
        controllers.add(controller);
    }

    /**
     * Same push logic, filling the parent with no margins.
     */
    public void presentControllerFullUIWithoutMargin(ViewController controller) {
        int lastIndex = controllers.size() - 1;
        if (lastIndex >= 0) {
            ViewController currentController = controllers.get(lastIndex);
            View view = currentController.getView();
            view.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) Utils.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        View view = controller.getView();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        MainActivity.currentActivity.addView(view, layoutParams);
        controllers.add(controller);
    }

    /**
     * Pops the top controller and shows the one beneath it. If nothing is left, the whole SDK
     * activity closes. With one controller, index 0 is removed, lastIndex becomes -1 and close()
     * runs. With an empty stack, lastIndex goes from -1 to -2 and close() still runs.
     */
    public void dismissController() {
        int lastIndex = controllers.size() - 1;
        if (lastIndex >= 0) {
            ViewController currentController = controllers.get(lastIndex);
            View view = currentController.getView();
            InputMethodManager  imm = (InputMethodManager) Utils.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            MainActivity.currentActivity.removeView(view);
            controllers.remove(lastIndex);
        }

        // After the removal, the decremented index points at the new top of the stack.
        lastIndex--;
        if (lastIndex >= 0) {
            ViewController currentController = controllers.get(lastIndex);
            View view = currentController.getView();
            view.setVisibility(View.VISIBLE);
        }
        if (lastIndex < 0) {
            shared.close();
        }
    }

    /**
     * Returns null when the stack is empty.
     */
    public ViewController currentViewController() {
        int latestIndex = controllers.size() - 1;
        if (latestIndex >= 0) {
            return controllers.get(latestIndex);
        }
        return null;
    }

    /**
     * The hub methods forward to MainActivity and do nothing when no SDK activity is showing.
     */
    public void showHub() {
        if (MainActivity.currentActivity != null) {
            MainActivity.currentActivity.showHub();
        }
    }

    public void showHub(String message) {
        if (MainActivity.currentActivity != null) {
            MainActivity.currentActivity.showHub(message);
        }
    }

    public void hideHud() {
        if (MainActivity.currentActivity != null) {
            MainActivity.currentActivity.hideHub();
        }
    }

    // MARK: - CONST --Start
    private String const_fb_remote_config = "com.google.firebase.remoteconfig.FirebaseRemoteConfig";
    // MARK: - CONST --End
    private  ArrayList<ViewController> controllers;
    /**
     * System display density, set in initMember; presentController uses it to convert its fixed
     * 340 dp width to pixels.
     */
    public float density;
    public interface GTSDKGetConfigListener {
        void onComplete(boolean isSuccess);
    }
    /**
     * Default handler: a successful config load resumes GTPaymentManager if it exists. The field
     * is public and mutable, so another handler can replace it.
     */
    public GTSDKGetConfigListener getConfigListener = isSuccess -> {
        if (isSuccess) {
            if (GTPaymentManager.shared != null) {
                GTPaymentManager.shared.resume();
            }
        }
    };
    /**
     * Registered with the Application in initMember, so it receives every activity lifecycle event
     * from then on.
     */
    public ActivityProvider activityProvider = new ActivityProvider();

    public static GTLifecycleListener gtLifecycleListener;
    /**
     * Runs once, from the first INIT. Utils gets its context first because the helpers below
     * depend on it. The GTSDK.json asset must exist, because most later steps read gameInfo.
     * shared must already be assigned, because several steps read GTSDK.shared.
     */
    public void initMember(Application application) {
        Context context = application.getApplicationContext();
        Utils.setContext(context);
        if (context instanceof  Activity) {
            Activity activity = (Activity)context;
            Utils.setActivity(activity);
        }

        Log.setup();
        application.registerActivityLifecycleCallbacks(activityProvider);
        controllers = new ArrayList<>();
        gameInfo = new GameInfo(Utils.assetReadJson("GTSDK.json"));
        Utils.printLog(gameInfo.toString());
        // AppsFlyer is started with the dev key from GTSDK.json; the debug flags below are applied
        // only when SDK logging is on.
        AppsFlyerLib.getInstance().init(gameInfo.appsFlyerDevKey, null, application);
        AppsFlyerLib.getInstance().start(application);
        if (Log.IS_LOG_ENABLE) {
            AppsFlyerLib.getInstance().setDebugLog(true);
            // The AIHelp and Facebook calls are guarded by class-presence checks, so those
            // libraries can be left out of the build.
            if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
                AIHelpSupport.enableLogging(true);
            }
            if (Utils.isClass("com.facebook.FacebookSdk")) {
                FacebookSdk.setIsDebugEnabled(true);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }
            PinIronSource.enableLog();
        }
        AppsFlyerLib.getInstance().init(gameInfo.appsFlyerDevKey, null, application);
        // Logs an AppsFlyer "installation" event carrying the game ID on every first INIT of a
        // process.
        Map<String, Object> install = new HashMap<>();
        install.put("installation", gameInfo.gameID);
        AppsFlyerLib.getInstance().logEvent(application, "installation", install);

        density = Resources.getSystem().getDisplayMetrics().density;

        if (Utils.isClass("com.facebook.FacebookSdk")) {
            FacebookSdk.sdkInitialize(application);
        }

        Utils.setupData(gameInfo);

        VersionControl.START(application);

        GTSocialManager.INIT(application);

        GTPaymentManager.init();

        GTAnalytics.init(application);

        // The platform is created from a class name string. Its session metadata reads
        // GTSDK.shared, which works only because INIT assigns shared before calling initMember.
        IPlatform.create("vng.com.gtsdk.gtggidkit.social.GGIDPlatform");
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("advertising_id", Utils.getAdvertisingID());
        metadata.put("game_id", GTSDK.shared.gameInfo.gameID);
        metadata.put("af_id", GTSDK.shared.getAppsFlyerId());
        metadata.put("firebase_id", Utils.getFirebaseID());
        IPlatform.getInstance().startNewSession(metadata);


        P13API.getInstance().init();

        // Sent after Utils.setupData and before Firebase is initialised; it reads shared.gameInfo
        // for the game version.
        sendLogOpenApp(application);

        // Init Firebase
        FirebaseApp.initializeApp(application);

        // A saved user choice wins. Next comes the language taken from the cached IP lookup, then
        // the device locale, converted by Utils.
        String language = Utils.loadString("USER_LANGUAGE");
        if (!TextUtils.isEmpty(language)) {
            LocaleHelper.saveLanguage(Utils.getContext(), language);
        } else {
            String displayLanguage = Utils.getIPLanguage();
            if (TextUtils.isEmpty(displayLanguage)) {
                displayLanguage = Utils.convertDisplayLanguage(Locale.getDefault());
            }
            LocaleHelper.saveLanguage(Utils.getContext(), displayLanguage);
        }

        // ping() only schedules the first config fetch on its own Timer thread; the network work
        // itself runs there.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ping();
            }
        });
        thread.start();

        // Observes process-wide foreground and background changes through ProcessLifecycleOwner,
        // not per-activity events.
        gtLifecycleListener = new GTLifecycleListener(application);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(gtLifecycleListener);

        // Remote config is set up by reflection with a minimum fetch interval of 0 seconds, so
        // every fetchConfig call goes to the server instead of using cached values. Without the
        // library, Class.forName throws and the rest of the block is skipped.
        try {
            Class<?> firebaseRemoteConfigClass = Class.forName(const_fb_remote_config);
            Method getInstance = firebaseRemoteConfigClass.getMethod("getInstance");
            remoteConfig = getInstance.invoke(null);

            Class<?> firebaseRemoteConfigSettingsClass = Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings");
            Class<?> firebaseRemoteConfigSettingsBuilderClass = Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings$Builder");
            Constructor<?> settingsBuilderConstructor = firebaseRemoteConfigSettingsBuilderClass.getDeclaredConstructor();
            Object settingsBuilder = settingsBuilderConstructor.newInstance();
            Method setMinimumFetchIntervalInSeconds = firebaseRemoteConfigSettingsBuilderClass.getDeclaredMethod("setMinimumFetchIntervalInSeconds", long.class);
            Method build = firebaseRemoteConfigSettingsBuilderClass.getDeclaredMethod("build");

            setMinimumFetchIntervalInSeconds.invoke(settingsBuilder, 0);
            Object configSettings = build.invoke(settingsBuilder);

            Method setConfigSettingsAsync = firebaseRemoteConfigClass.getMethod("setConfigSettingsAsync", firebaseRemoteConfigSettingsClass);
            setConfigSettingsAsync.invoke(remoteConfig, configSettings);

        } catch (Exception e) {

        }


        // The AIHelp language defaults to "en". With no saved user language it comes from the
        // cached IP lookup's country_language, or stays "en" if there is none. This fallback
        // differs from the locale chain above, which ends at the device locale.
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            String lang = "en";
            if (TextUtils.isEmpty(Utils.loadString("USER_LANGUAGE"))) {
                IPInfo ipInfo = (IPInfo) Utils.loadModel("RESPONSEIP", IPInfo.class);
                if (ipInfo != null)
                    lang = Utils.convertLanguage(ipInfo.country_language);
            } else {
                lang = language;
            }

            String aiHelpLanguage = Utils.convertAIHelpLanguage(lang);

            AIHelpSupport.init(application, shared.gameInfo.aiHelpAppKey, shared.gameInfo.aiHelpDomain, shared.gameInfo.aiHelpAppId, aiHelpLanguage);
            AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
                @Override
                public void onAIHelpInitialized() {
                    if (Log.IS_LOG_ENABLE) {
                        AIHelpSupport.enableLogging(true);
                    }
                    Utils.printLog("AI Helper is prepared now.");
                }
            });
        }

        // Saves the Firebase instance-ID token as the device token and passes it to AppsFlyer as
        // the uninstall-tracking token.
        if (Utils.isClass("com.google.firebase.iid.FirebaseInstanceId")) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String firebaseToken = instanceIdResult.getToken();
                    android.util.Log.d("GTSDK", "Device Token: " + firebaseToken);
                    Utils.saveDeviceToken(Utils.getContext(), firebaseToken);
                    AppsFlyerLib.getInstance().updateServerUninstallToken(Utils.getContext(), firebaseToken);
                }
            });
        }

        // Starts the country request; the bootstrap request is chained after it.
        requestCountry();
    }

    /**
     * Bootstrap is requested only when the country request succeeds; after a failure it is only
     * logged and not retried here.
     */
    private void requestCountry() {
        SynchronizeBlock.get(RequestCountrySynchronize.class).request(new RequestListenerSynchronize<IPInfo>() {
            @Override
            public void success(IPInfo object) {
                Log.d("GTSDK", getClass().getName() + " requestCountry: Success");
                Log.d("GTSDK", getClass().getName() + " requestCountry: " + object.toString());
                requestBootstrap();
            }

            @Override
            public void fail(Error error) {
                Log.d("GTSDK", getClass().getName() + " requestCountry: Failed");
                Log.d("GTSDK", getClass().getName() + " requestCountry: " + error.getMessage());
            }
        }, false);
    }

    /**
     * The BootInfo result is only logged here.
     */
    private void requestBootstrap() {
        RequestBootstrapSynchronize request = SynchronizeBlock.get(RequestBootstrapSynchronize.class);
        request.request(new RequestListenerSynchronize<BootInfo>() {
            @Override
            public void success(BootInfo object) {
                Log.d("GoogleIAPService", getClass().getName() + " requestBootstrap: Success");
                Log.d("GoogleIAPService", getClass().getName() + " requestBootstrap: " + object.toString());
            }

            @Override
            public void fail(Error error) {
                Log.d("GTSDK", getClass().getName() + " requestBootstrap: Failed");
                Log.d("GTSDK", getClass().getName() + " requestBootstrap: " + error.getMessage());
            }
        }, false);
    }


    /**
     * A single Timer that runs every config fetch; each fetch schedules the next one on it, and it
     * is never cancelled.
     */
    private Timer getConfigTimer;
    /**
     * In seconds: 600 becomes 600000 ms, that is 10 minutes, between config fetches.
     */
    private long DEFAULT_GET_CONFIG_TIME = 600;
    private long reloadTime = DEFAULT_GET_CONFIG_TIME;
    /**
     * One Timer per active ping target. A ping loop keeps rescheduling only while its Timer is
     * still in this list.
     */
    ArrayList<Timer> timerTasks = new ArrayList<Timer>();
    /**
     * Base address for the latency config and latency push endpoints.
     */
    private String CHECK_LATENCY_URL = "https://check-latency.example";
    /**
     * Sent as the Authorization header on both latency requests.
     */
    private String CHECK_LATENCY_KEY = nH.getLatencyKey();
    /**
     * The first character must be a letter or digit, and the rest may only be letters, digits,
     * '.', ':' or '-'. "fe80::1" and "host-1" pass, while "-c 5", "::1" and anything containing a
     * space fail, so the host is always one non-option argument to ping.
     */
    private static final Pattern PING_HOST_PATTERN = Pattern.compile("[A-Za-z0-9][A-Za-z0-9.:-]*");

    /**
     * A null host returns false and is never matched.
     */
    private static boolean isPingHost(String host) {
        return host != null && PING_HOST_PATTERN.matcher(host).matches();
    }

    /**
     * Called once from initMember on a background thread; the first config fetch runs immediately
     * on the new Timer.
     */
    private void ping() {
        getConfigTimer = new Timer();
        getConfigTimer.schedule(new GetConfigProcessTimer(), 0);
    }

    /**
     * Pings one target and reschedules itself on the same Timer. The loop stops once a config
     * refresh removes that Timer from timerTasks, or when the host fails validation, because that
     * return skips rescheduling.
     */
    class PingProcessTimer extends TimerTask {
        private PingInfo pingInfo;
        private Timer task;

        public PingProcessTimer(PingInfo ping, Timer task) {
            this.pingInfo = ping;
            this.task = task;
        }

        @Override
        public void run() {
            if (!isPingHost(pingInfo.mName)) {
                Log.d("GTSDK_LOG", "ping skipped: invalid host");
                return;
            }
            // With packet 4, packetSize 56 and name "host1", this builds "ping -c 4 -s 56 -W 100
            // host1".
            String cmd = "ping -c " + pingInfo.packet + " -s " + pingInfo.packetSize  + " -W 100 " + pingInfo.mName;
            String output = Utils.executeCmd(cmd);
            Log.d("GTSDK_LOG", "ping output:" + output);
            PingParser parser = new PingParser();
            JSONObject jsonObject = parser.parse(output);
            // The ping output is parsed into JSON and pushed to the tracking endpoint together
            // with this target's host.
            latencyTracking(jsonObject, pingInfo);
            if (timerTasks.contains(task)) {
                // period was converted to milliseconds when parsed, so a config period of 30
                // repeats every 30000 ms.
                task.schedule(new PingProcessTimer(pingInfo, task),  pingInfo.period);
            }
        }
    }
    /**
     * Fetches the ping target list for this game. On success it cancels all current ping timers,
     * schedules the next fetch and starts a new Timer for each enabled target. On failure it only
     * schedules a retry.
     */
    class GetConfigProcessTimer extends TimerTask {
        @Override
        public void run() {
            String url = CHECK_LATENCY_URL + "/config/v2/get";
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", CHECK_LATENCY_KEY);
            Map<String, String> params = new HashMap<>();
            params.put("code", GTSDK.shared.gameInfo.gameID);
            Request.postHeaderRawJSON(url, headers, params, new RequestListener() {
                @Override
                public void success(JSONObject object) {

                    // cancel() stops each old ping loop; clearing the list afterwards also makes
                    // any ping already running skip its reschedule.
                    for (int i = 0; i < timerTasks.size(); i++) {
                        if (timerTasks.get(i) != null) {
                            timerTasks.get(i).cancel();
                            timerTasks.get(i).purge();
                        }
                    }
                    timerTasks.clear();

                    int total = object.optInt("total");
                    // reload_time is given in seconds and falls back to 600; a value of 300
                    // schedules the next fetch after 300000 ms. A failed fetch keeps the last
                    // value.
                    reloadTime = object.optLong("reload_time", DEFAULT_GET_CONFIG_TIME);
                    getConfigTimer.schedule(new GetConfigProcessTimer(), reloadTime * 1000);

                    JSONArray jsonArray = object.optJSONArray("target");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PingInfo pingInfo = new PingInfo();
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            if (jsonObject != null) {
                                pingInfo.mID = jsonObject.optInt("id");
                                pingInfo.mName = jsonObject.optString("name");
                                pingInfo.period = jsonObject.optLong("period");
                                // Converts seconds to milliseconds for Timer.schedule.
                                pingInfo.period *= 1000;
                                pingInfo.packetSize = jsonObject.optInt("packet_size");
                                pingInfo.packet = jsonObject.optInt("packet");
                                pingInfo.ping = jsonObject.optInt("ping");
                                long delay = 0;
                                // Only targets whose ping field equals 1 are started; the first
                                // ping runs immediately because delay is 0.
                                if (pingInfo.ping == 1) {
                                    Timer task = new Timer();
                                    task.schedule(new PingProcessTimer(pingInfo, task), delay);
                                    timerTasks.add(task);
                                }
                            }
                        }
                    }

                }

                @Override
                public void fail(Error error) {
                    // Retries after the last known reloadTime, so polling continues through
                    // network failures.
                    getConfigTimer.schedule(new GetConfigProcessTimer(), reloadTime * 1000);
                    Log.d("GTSDK_LOG", error.getMessage());
                }
            });
        }
    }
    /**
     * Posts one ping result with the game code, a timestamp, reply "1" and the host; the response
     * is only logged.
     */
    private void latencyTracking(JSONObject pingResult, PingInfo pingInfo) {
        final String url = CHECK_LATENCY_URL + "/latency_tracking/v2/push";
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", CHECK_LATENCY_KEY);
        Map<String, String> params = new HashMap<>();
        params.put("code", GTSDK.shared.gameInfo.gameID);
        params.put("ping_time", Utils.getTimeStamp());
        params.put("reply", "1");
        params.put("ping_result", pingResult.toString());
        params.put("ping_host", pingInfo.mName);
        Request.postHeaderRawJSON(url, headers, params, new RequestListener() {
            @Override
            public void success(JSONObject object) {
                Log.d("GTSDK_LOG", object.toString());
            }

            @Override
            public void fail(Error error) {
                Log.d("GTSDK_LOG", error.getMessage());
            }
        });
    }

    /**
     * The advertising ID sent is Utils.getAdID if it is non-empty, otherwise the stored GAID,
     * otherwise "". A null AppsFlyer ID is sent as "". The same DeviceUtil IID fills both iid and
     * device_id, and idfv is always empty on Android.
     */
    private void sendLogOpenApp(Application application) {
        String AdId = Utils.getAdID();
        String regId = Utils.loadDeviceToken();
        String temp = "";
        if (!TextUtils.isEmpty(AdId)) {
            temp = AdId;
        } else if (!TextUtils.isEmpty(Utils.loadString("GAID"))) {
            temp = Utils.loadString("GAID");
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("device_token", regId);
        params.put("do", "Log.writeLogOpenApp");
        params.put("os", android.os.Build.VERSION.RELEASE);
        params.put("device", android.os.Build.MODEL);
        params.put("advertising_id", temp);
        params.put("sdk_version", getVersion());
        params.put("device_os", "android");
        params.put("game_version", shared.gameInfo.gameVersion);
        params.put("package_name", application.getPackageName());
        params.put("iid", DeviceUtil.getIID(application));
        params.put("device_id", DeviceUtil.getIID(application));
        params.put("idfv", "");
        params.put("idfa", Utils.getAdvertisingID());
        String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(application);
        if (appsFlyerId == null) {
            params.put("appFlyer_id", "");
        } else {
            params.put("appFlyer_id", appsFlyerId);
        }
        Request.sendLog("/", params, new RequestListener() {
            @Override
            public void success(JSONObject object) {
                Utils.printLog("Successfully sent log ===> 'writeLogOpenApp'");
            }

            @Override
            public void fail(Error error) {
                Utils.printLog(error.getMessage());
            }
        });
    }

    /**
     * Opens MainActivity and, once it is ready, shows url in a full-screen web controller with
     * margins. When that controller completes, the caller's listener runs and then the SDK
     * activity closes.
     */
    public static void showPage(Activity act, final String url, final ShowPageListener pageListener) {
        Utils.setActivity(act);
        MainActivity.show(act, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                UserNotificationViewController userNotificationViewController = new UserNotificationViewController(R.layout.gt_webview, url, new UserNotificationListener() {
                    @Override
                    public void onComplete() {
                        pageListener.onComplete();
                        shared.close();
                    }

                    @Override
                    public void onError(Error error) {

                    }
                });
                shared.presentControllerFullUI(userNotificationViewController);
            }
        });
    }

    /**
     * Same flow as showPage, but it uses the gt_new_webview layout and a view with no margins.
     */
    public static void showWebView(Activity act, final String url, final ShowPageListener pageListener){
        Utils.setActivity(act);
        MainActivity.show(act, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                UserNewNotificationViewController userNotificationViewController = new UserNewNotificationViewController(R.layout.gt_new_webview, url, new UserNotificationListener() {
                    @Override
                    public void onComplete() {
                        pageListener.onComplete();
                        shared.close();
                    }

                    @Override
                    public void onError(Error error) {

                    }
                });
                shared.presentControllerFullUIWithoutMargin(userNotificationViewController);
            }
        });
    }

    /**
     * A user must be logged in; otherwise the listener gets an error with the loginFirst string
     * and no activity opens. The URL carries login type, user and role data. sig is computed by
     * nH.a from userId, loginType and timeStamp, and the same timeStamp is sent as ts.
     */
    public static void showCustomerSuppport(Activity act, final CustomerSupportInfo info, final CustomerSupportListener supportListener) {
        final UserInfo userInfo = currentUserInfo();
        if (userInfo != null) {
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    // loginType joins the type name and country_login with "_": a type named "A"
                    // with country_login "B" gives "A_B".
                    String loginType = UserInfo.stringType(userInfo.type) + "_" + shared.gameInfo.country.country_login;
                    String timeStamp = Utils.getTimeStamp();
                    String lang = Utils.getCsLanguage();

                    String sig = nH.a(new String[]{
                            userInfo.userId,
                            loginType,
                            timeStamp
                    });
                    String url = Utils.getRootURL() + "/?do=Cskh.show" +
                            "&token=" + Utils.loadDeviceToken() +
                            "&accType=" + loginType +
                            "&userId=" + userInfo.userId +
                            "&os=android" +
                            "&packageName=" + Utils.getContext().getApplicationContext().getPackageName() +
                            "&deviceId=" + Utils.getDeviceID() +
                            "&rolename=" + Uri.encode(info.getRoleName()) +
                            "&level=" + info.getLevel() +
                            "&guild=" + Uri.encode(info.getGuild()) +
                            "&content=" + Uri.encode(info.getContent()) +
                            "&serverid=" + info.getServerId() +
                            "&sig=" + sig +
                            "&ts=" + timeStamp +
                            "&gameID=" + shared.gameInfo.gameID +
                            "&lang=" + lang +
                            "&country_login=" + shared.gameInfo.country.country_login;
                    Log.d("GTSDK_LOG", url);
                    UserNotificationViewController userNotificationViewController = new UserNotificationViewController(R.layout.gt_webview, url, new UserNotificationListener() {
                        @Override
                        public void onComplete() {
                            supportListener.onComplete();
                            shared.close();
                        }

                        @Override
                        public void onError(Error error) {

                        }
                    });
                    shared.presentControllerFullUI(userNotificationViewController);

                }
            });
        } else {
            supportListener.onError(new Error(act.getString(R.string.loginFirst)));
        }
    }
    /**
     * Needs a logged-in user just as customer support does. The signature input takes the game ID
     * wrapped in '#', then each field followed by '#', and the secret key last.
     * shared.gameInfo.country is joined through its toString.
     */
    public static void showUserNotification(Activity act, final UserNotificationInfo info, final UserNotificationListener userNotificationListener) {
        final UserInfo userInfo = currentUserInfo();
        if (currentUserInfo() != null) {
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    String loginType = UserInfo.stringType(userInfo.type) + "_" + shared.gameInfo.country.country_login;
                    String timeStamp = Utils.getTimeStamp();
                    String sig = nH.a(new String[]{
                            "#" + shared.gameInfo.gameID + "#",
                            info.getRoleName() + "#",
                            info.getLevel() + "#",
                            info.getGuild() + "#",
                            info.getServerId() + "#",
                            userInfo.userId + "#",
                            loginType + "#",
                            shared.gameInfo.country + "#",
                            info.getRoleId() + "#",
                            shared.gameInfo.secrectKey
                    });

                    String url = Utils.getRootURL() + "/?do=WebView.show" +
                            "&token=" + Utils.loadDeviceToken() +
                            "&accType=" + loginType +
                            "&userId=" + userInfo.userId +
                            "&os=android" +
                            "&packageName=" + Utils.getContext().getPackageName() +
                            "&deviceId=" + Utils.getDeviceID() +
                            "&rolename=" + Uri.encode(info.getRoleName()) +
                            "&level=" + info.getLevel() +
                            "&guild=" + Uri.encode(info.getGuild()) +
                            "&roleID=" + info.getRoleId() +
                            "&serverid=" + info.getServerId() +
                            "&sig=" + sig +
                            "&ts=" + timeStamp +
                            "&gameID=" + shared.gameInfo.gameID;
                    UserNotificationViewController userNotificationViewController = new UserNotificationViewController(R.layout.gt_webview, url, new UserNotificationListener() {
                        @Override
                        public void onComplete() {
                            userNotificationListener.onComplete();
                            shared.close();
                        }

                        @Override
                        public void onError(Error error) {

                        }
                    });
                    shared.presentControllerFullUI(userNotificationViewController);
                }
            });
        } else {
            userNotificationListener.onError(new Error(act.getString(R.string.loginFirst)));
        }
    }
    //MARK:- function TRACK EVENT
    public static void sendLog(HashMap<String, String> map) {
        // Copies each entry into a JSONObject and hands it to GTAnalytics; all values stay
        // strings.
        ArrayList<String> mapKey = new ArrayList<>(map.keySet());
        JSONObject jsonObject = new JSONObject();
        try {
            for (String key:mapKey) {
                jsonObject.put(key, map.get(key));
            }
            GTAnalytics.getInstance().sendLogDPSDK(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //MARK:- function RATING
    public static void rating(Activity activity) {
        // API 23 and later use the Play in-app rating flow. Older versions open the store app, or
        // the web store page if no app can handle the market link.
        if (Build.VERSION.SDK_INT >= 23) {
            rateInApp(activity);
        } else {
            try {
                Intent rateIntent = rateIntentForUrl(activity, "market://details");
                activity.startActivity(rateIntent);
            } catch (ActivityNotFoundException e) {
                Intent rateIntent = rateIntentForUrl(activity,"https://play.google.com/store/apps/details");
                activity.startActivity(rateIntent);
            }

        }
    }

    /**
     * Requests the rating info first and launches the flow only if that succeeds. The outcome is
     * only logged, because the Play API does not report whether the user actually rated.
     */
    private static void rateInApp(Activity activity) {
            ReviewManager manager = ReviewManagerFactory.create(activity);
            com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(com.google.android.play.core.tasks.Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        android.util.Log.d("GTSDK_LOG", String.valueOf(task.isSuccessful()));
                        ReviewInfo reviewInfo = task.getResult();
                        com.google.android.play.core.tasks.Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                        flow.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(com.google.android.play.core.tasks.Task<Void> taskdone) {
                                android.util.Log.d("GTSDK_LOG", "task done");

                            }
                        });
                    } else {
                        android.util.Log.d("GTSDK_LOG", String.valueOf(task.isSuccessful()));
                    }
                }
            });
    }

    private static Intent rateIntentForUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("%s?id=%s", url, activity.getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }
    /**
     * Does nothing without a logged-in user who has a non-empty ID, and then the stored value is
     * left untouched. Otherwise it overwrites the stored GameUser with the trimmed userId, server
     * and role.
     */
    public static void setUserGame(String serverId, String roleId) {
        if (currentUserInfo() == null) {
            return;
        }
        if (TextUtils.isEmpty(currentUserInfo().userId)) {
            return;
        }
        String userId = currentUserInfo().userId;
        GameUser gameUser = new GameUser(userId, serverId, roleId);
        String gameUserJson = new Gson().toJson(gameUser);
        Utils.saveString(gameUserJson, USER_GAME_KEY);
    }

    /**
     * Returns null when nothing is stored. Otherwise it returns the last saved GameUser without
     * checking it against the current login.
     */
    public static GameUser getUserGame() {
        String temp = Utils.loadString(USER_GAME_KEY);
        if(TextUtils.isEmpty(temp)) {
            return null;
        }
        Gson gson = new Gson();
        GameUser gameUser = gson.fromJson(temp, GameUser.class);
        return gameUser;
    }
    // MARK: - Translate Function Begin
    public interface TranslateCallback {
        void onComplete(String text);
    }
    /**
     * Stays null until setupTranslateAdapter runs; until then translate hands back the original
     * text.
     */
    private static TranslateAdapter translateAdapter;

    /**
     * Type 1 selects FreeTranslateAdapter and type 2 selects PrivateTranslateAdapter. Any other
     * value, including a missing "type", which reads as 0, selects the base TranslateAdapter.
     */
    public static void setupTranslateAdapter(JSONObject jsonObject) {
        int type = jsonObject.optInt("type", 0);

        switch (type) {
            case 1:
                translateAdapter = new FreeTranslateAdapter(jsonObject);
                break;
            case 2:
                translateAdapter = new PrivateTranslateAdapter(jsonObject);
                break;
            default:
                translateAdapter = new TranslateAdapter(jsonObject);
                break;
        }
    }

    /**
     * An empty language falls back to the current app language. When the adapter asks for
     * tracking, a Translate event is logged first. With no adapter the callback runs synchronously
     * with the input text.
     */
    public static void translate(String text, String language, TranslateCallback callback) {
        if (translateAdapter != null) {
            String temp = language;
            if (TextUtils.isEmpty(temp)) {
                temp = Utils.getCurrentLanguage();
            }

            if (translateAdapter.getTrackLog()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("EventType", "Translate");
                map.put("TranslateLanguage", temp);
                map.put("TranslateType", translateAdapter.getType());
                GTSDK.sendLog(map);
            }
            translateAdapter.translate(text, temp, callback);
        } else {
            callback.onComplete(text);
        }
    }

    public static void translate(String text, TranslateCallback callback) {
        // If the current language is empty, the adapter is skipped and the text comes back
        // unchanged at once.
        String language = Utils.getCurrentLanguage();
        if (!TextUtils.isEmpty(language)) {
            translate(text, language, callback);
        } else {
            callback.onComplete(text);
        }
    }
    // MARK: - Translate Function End

    //MARK:- AF Events
    public static void appsflyerEventLogin(Activity activity, Map<String, Object> params) {
        // These wrappers differ only in the fixed AppsFlyer event name they pass to
        // appsflyerCustomEvent.
        appsflyerCustomEvent(activity, "af_login", params);
    }
    public static void appsflyerEventCompleteRegistration(Activity activity, Map<String, Object> params) {
        appsflyerCustomEvent(activity, "af_complete_registration", params);
    }
    public static void appsflyerEventLevelAchieved(Activity activity, Map<String, Object> params) {
        appsflyerCustomEvent(activity, "af_level_achieved", params);
    }
    public static void appsflyerEventTutorialCompletion(Activity activity, Map<String, Object> params) {
        appsflyerCustomEvent(activity, "af_tutorial_completion", params);
    }
    /**
     * Adds the common user, country and version keys to params before logging the event.
     */
    public static void appsflyerCustomEvent(Activity activity, String appsflyerEventType, Map<String, Object> params) {
        Map<String, Object> map = customAppsflyerParams(params);
        AppsFlyerLib.getInstance().logEvent(activity, appsflyerEventType, map);
    }

    /**
     * Changes and returns the caller's own map, not a copy, so params must be non-null and
     * mutable. A map from Collections.emptyMap() would throw on put. Without a login, the user
     * keys are set to "".
     */
    private static Map<String,Object> customAppsflyerParams(Map<String, Object> params) {
        if (GTSDK.currentUserInfo() != null) {
            params.put("vng_ge_user_id", GTSDK.currentUserInfo().userId);
            params.put("vng_ge_user_type", GTSDK.currentUserInfo().getLoginCodeType());
        } else {
            params.put("vng_ge_user_id", "");
            params.put("vng_ge_user_type", "");
        }
        // Country keys are added only when gameInfo.country is loaded; the SDK version is always
        // added.
        if (GTSDK.shared != null) {
            if (GTSDK.shared.gameInfo != null) {
                if (GTSDK.shared.gameInfo.country != null) {
                    params.put("vng_ge_country", GTSDK.shared.gameInfo.country.name);
                    params.put("vng_ge_country_login", GTSDK.shared.gameInfo.country.country_login);
                    params.put("vng_ge_country_code", GTSDK.shared.gameInfo.country.country_code);
                }
               params.put("vng_ge_game_version", GTSDK.shared.gameInfo.gameVersion);
            }
        }

        params.put("vng_ge_sdk_version", GTSDK.getVersion());
        return params;
    }

    /**
     * Runs only when AIHelp is present and validateAIHelp passes. customData must be non-null; it
     * is copied through its JSON text, so the caller's object is not changed. If parsing or a put
     * fails, data keeps whatever fields were added, or becomes an empty object if the copy failed.
     */
    public static void setAIHelpUser(Activity activity, String roleID,String roleName,String serverID, String userTags, JSONObject customData) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (validateAIHelp(activity)) {
                String userID = currentUserInfo().userId;
                String loginType = UserInfo.stringType(currentUserInfo().type);
                String timeStamp = Utils.getTimeStamp();
                // The signature input is the AIHelp app key, loginType, timeStamp and userID; the
                // same timeStamp is sent as userProfileTimestamp.
                String sig = AI.getAIHelpSig(new String[]{
                        shared.gameInfo.aiHelpAppKey,
                        loginType,
                        timeStamp,
                        userID
                });
                JSONObject data = null;
                try {
                    data = new JSONObject(customData.toString());
                    data.put("roleID", roleID);
                    data.put("roleName", roleName);
                    data.put("serverID", serverID);
                    data.put("userProfileLoginType", loginType);
                    data.put("userProfileTimestamp", timeStamp);
                    data.put("userProfileSig", sig);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (data == null) {
                    data = new JSONObject();
                }

                UserConfig userConfig = new UserConfig.Builder().setUserId(userID).setUserTags(userTags).setUserName(currentUserInfo().displayName).setCustomData(data.toString()).build();
                AIHelpSupport.updateUserInfo(userConfig);
            }
        }

    }

    /**
     * botEnable selects BOT_SUPPORT, otherwise HUMAN_SUPPORT. The overload that takes the SDK's
     * ConversationConfig wrapper accepts a full configuration.
     */
    @Deprecated
    public static void showAIHelpConversationWithBotEnable(Activity activity, boolean botEnable) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (validateAIHelp(activity)) {
                ConversationConfig.Builder configBuilder = new ConversationConfig.Builder();
                if (botEnable) {
                    configBuilder.setConversationIntent(ConversationIntent.BOT_SUPPORT);
                } else {
                    configBuilder.setConversationIntent(ConversationIntent.HUMAN_SUPPORT);
                }
                ConversationConfig config = configBuilder.build();
                AIHelpSupport.showConversation(config);
            }
        }
    }

    /**
     * Unwraps the SDK model into the AIHelp config; the AIHelp-present check and validation are
     * the same as in the other AIHelp entry points.
     */
    public static void showAIHelpConversation(Activity activity, vng.com.gtsdk.core.model.aiHelp.ConversationConfig config){
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (validateAIHelp(activity)) {
                AIHelpSupport.showConversation(config.getConfig());
            }
        }
    }

    /**
     * Shows every FAQ section with the conversation entry set to NEVER appear.
     */
    @Deprecated
    public static void showFAQ(Activity activity) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (validateAIHelp(activity)) {
                FaqConfig config = new FaqConfig.Builder().setShowConversationMoment(ShowConversationMoment.NEVER).build();
                AIHelpSupport.showAllFAQSections(config);
            }
        }
    }

    /**
     * Thin pass-through to AIHelp after the shared presence and validation checks.
     */
    public static void showAllFAQSections(Activity activity, vng.com.gtsdk.core.model.aiHelp.FaqConfig faqConfig) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (validateAIHelp(activity)) {
                AIHelpSupport.showAllFAQSections(faqConfig.getConfig());
            }
        }
    }

    public static void showFAQSection(Activity activity, String sectionId, vng.com.gtsdk.core.model.aiHelp.FaqConfig faqConfig) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (validateAIHelp(activity)) {
                AIHelpSupport.showFAQSection(sectionId, faqConfig.getConfig());
            }
        }
    }

    public static void showSingleFAQ(Activity activity, String faqId, vng.com.gtsdk.core.model.aiHelp.FaqConfig faqConfig) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (validateAIHelp(activity)) {
                AIHelpSupport.showSingleFAQ(faqId, faqConfig.getConfig());
            }
        }
    }

    /**
     * Builds a fixed operation screen titled "Support" whose bot page always shows the
     * human-support button.
     */
    @Deprecated
    public static void showOperation(Activity activity) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (validateAIHelp(activity)) {
                ConversationConfig operationConversationConfig = new ConversationConfig.Builder()
                        .setAlwaysShowHumanSupportButtonInBotPage(true)
                        .build();
                OperationConfig config = new OperationConfig.Builder()
                        .setConversationTitle("Support")
                        .setSelectIndex(Integer.MAX_VALUE)
                        .setConversationConfig(operationConversationConfig)
                        .build();

                AIHelpSupport.showOperation(config);
            }
        }
    }

    public static void showOperation(Activity activity, vng.com.gtsdk.core.model.aiHelp.OperationConfig config) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (validateAIHelp(activity)) {
                AIHelpSupport.showOperation(config.getConfig());
            }
        }
    }

    /**
     * Checks in order: instance, gameInfo, the three AIHelp keys, then a logged-in user with a
     * non-empty ID. The first check that fails shows one alert and returns false; configuration
     * problems and missing login use different messages. The activity is set first so the alert
     * appears on it.
     */
    private static boolean validateAIHelp(Activity activity) {
        Utils.setActivity(activity);
        String title = Utils.getString(R.string.notice);
        String cancel = Utils.getString(R.string.ok);
        if (shared == null) {
            Utils.showAlert(title, Utils.getString(R.string.aihelpMissingConfigMessage), cancel, null);
            return false;
        }
        if (shared.gameInfo == null) {
            Utils.showAlert(title, Utils.getString(R.string.aihelpMissingConfigMessage), cancel, null);
            return false;
        }
        if (TextUtils.isEmpty(shared.gameInfo.aiHelpAppId) || TextUtils.isEmpty(shared.gameInfo.aiHelpAppKey) || TextUtils.isEmpty(shared.gameInfo.aiHelpDomain)) {
            Utils.showAlert(title, Utils.getString(R.string.aihelpMissingConfigMessage), cancel, null);
            return false;
        }
        if (currentUserInfo() == null) {
            Utils.showAlert(title, Utils.getString(R.string.needLoginToUseFeatureMessage), cancel, null);
            return false;
        }
        if (TextUtils.isEmpty(currentUserInfo().userId)) {
            Utils.showAlert(title, Utils.getString(R.string.needLoginToUseFeatureMessage), cancel, null);
            return false;
        }
        return true;
    }

    /**
     * The IronSource wrappers set the current activity before delegating, so PinIronSource works
     * with this caller's activity.
     */
    public static void showVideoAds(Activity activity, RewardVideo builder) {
        Utils.setActivity(activity);
        PinIronSource.showVideoAds(activity, builder);
    }
    public static void setDynamicUserId(Activity activity, String userID) {
        Utils.setActivity(activity);
        PinIronSource.setDynamicUserId(userID);
    }
    public static void validateIntegration(Activity activity) {
        Utils.setActivity(activity);
        PinIronSource.validateIntegration(activity);
    }
    public static void setIronSourceAdapter(Activity activity,ArrayList<IronAdapter> ironAdapters) {
        Utils.setActivity(activity);
        // A null list, or null entries inside it, are skipped without error.
        if (ironAdapters != null) {
            for (IronAdapter ironAdapter : ironAdapters) {
                if (ironAdapter != null) {
                    ironAdapter.buildMetaData(activity);
                }
            }
        }
    }

    public static void initAdQuality(Activity activity) {
        Utils.setActivity(activity);
        PinIronSource.initAdQuality(activity);
    }
    /**
     * IronSource starts only after MainActivity reports it is ready, not straight away on the
     * caller's activity.
     */
    public static void initIronSource(Activity activity, PinLevelPlayRewardedVideoListener listener, PinIronSource.InitIronSourceCallback callback) {
        Utils.setActivity(activity);
        MainActivity.show(activity, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                PinIronSource.init(activity, listener, callback);
            }
        });
    }
}
