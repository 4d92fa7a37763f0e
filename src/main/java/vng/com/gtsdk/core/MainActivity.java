/*
 * Hosts the SDK's screens in one activity, with the static currentActivity pointing at the live
 * instance. show either calls the ready callback at once or stores it and starts the activity,
 * which calls it from onCreate. Screens are added to mainView, and a loading overlay ("hub") can
 * be laid over them. Lifecycle events, activity results and permission results are passed on to
 * the managers and to the current view controller. The app's launch activity is restarted when SDK
 * state is gone or the activity is recreated. Intents carrying a "CurrentAct" extra are sent on to
 * that activity.
 */
package vng.com.gtsdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.login.adapter.CiamModule;

public class MainActivity extends FragmentActivity {
    public interface MainActivityStatus {
        void onReady();
    }

    public static MainActivity currentActivity = null;
    /**
     * Only one pending callback is kept, so a second show before onCreate replaces the first.
     */
    private static MainActivityStatus activityStatus = null;
    RelativeLayout mainView;
    RelativeLayout hub;
    TextView lblHubTitle;
    boolean isShowHub = false;

    public static void show(Context context, MainActivityStatus status) {
        if (currentActivity == null) {
            // has no mainactivity or has process killed
            activityStatus = status;
            Intent myIntent = new Intent(context, MainActivity.class);
            context.startActivity(myIntent);
        } else {
            // has mainactivity
            status.onReady();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so that show calls made while the activity is being created run their callback
        // at once.
        currentActivity = this;

        Utils.setActivity(this);
        setContentView(R.layout.gt_main_activity);
        mainView = (RelativeLayout) findViewById(R.id.mainView);
        hub = (RelativeLayout) findViewById(R.id.hub);
        lblHubTitle = (TextView) hub.findViewById(R.id.lblTitle);
        // The hub is taken out of the layout at startup; showHub adds it back when needed.
        mainView.removeView(hub);

        Intent intent = getIntent();

        // A notification intent takes priority: the activity redirects and returns, and the
        // pending onReady is not called.
        if(handleNotification(intent))
            return;

        // The callback is not cleared here; it stays set until onDestroy.
        if (activityStatus != null) {
            activityStatus.onReady();
        }
        
        // SDK state lost or activity recreated: restart app
        if (GTSDK.shared == null || savedInstanceState != null) {
            // Runs after onReady has already been called, so a started payment may be followed by
            // a full restart.
            Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // These flags clear the existing task, so the launch activity replaces the whole
            // activity stack.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }

    }

    private boolean handleNotification(Intent intent){
        // The extra holds a fully qualified activity class name, which is loaded with
        // Class.forName.
        if(intent != null && intent.hasExtra("CurrentAct")){
            String name = intent.getStringExtra("CurrentAct");

            if (GTSDK.shared == null) {
                Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }else {
                try {
                    Intent appIntent = new Intent(this, Class.forName(name));
                    // CLEAR_TOP with SINGLE_TOP brings an existing instance of that activity to
                    // the front rather than stacking a new one.
                    appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(appIntent);
                    finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    finish();
                }
            }
            // Returns true whether or not the redirect worked, so callers always stop normal
            // handling for such intents.
            return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(handleNotification(intent))
            return;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static fields lets the next show start a fresh instance and drops any
        // stored callback, unless a newer instance has already taken them over.
        if (currentActivity == this) {
            currentActivity = null;
            activityStatus = null;
        }
        // The finish callback is called once and then cleared, so it fires for only one destroy.
        if (GTSDK.shared !=  null && GTSDK.shared.mFinishActivityCallback != null) {
            GTSDK.shared.mFinishActivityCallback.onSuccess();
            GTSDK.shared.mFinishActivityCallback = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Assumes GTSocialManager.INIT has already run, since shared is used without a null check.
        GTSocialManager.shared.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GTSocialManager.shared.onStop();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back never closes this activity. With no
        // controller, or when allowBackButton is false, Back does nothing. If handleBackPressed
        // returns false, the controller is dismissed.
        ViewController controller = GTSDK.shared.currentViewController();
        if (controller != null) {
            if (controller.allowBackButton) {
                if (!controller.handleBackPressed()) {
                    GTSDK.shared.dismissController();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go in order to payment, social, login, the current view controller and then
        // CiamModule, and each receives every result.
        GTPaymentManager.shared.onActivityResult(requestCode, resultCode, data);
        Utils.printLog("onActivityResult: " + requestCode + " - " + resultCode);
        GTSocialManager.shared.onActivityResult(requestCode, resultCode, data);
        GTLoginManager.shared.onActivityResult(requestCode, resultCode,data);

        handleWebviewOnActivityResult(requestCode, resultCode, data);
        
        // CiamModule is fetched with Utils.getActivity(), which can be a different activity from
        // this one.
        CiamModule.getInstance(Utils.getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so the SDK's chosen locale applies to this activity's resources.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    public void addView(View v, RelativeLayout.LayoutParams params){
        mainView.addView(v, params);
    }
    public void removeView(View v){
        mainView.removeView(v);
    }
    // hub
    public void showHub() {
        // isShowHub is checked on the calling thread but set inside the main-thread runnable, so
        // two calls can both post it: the hub is added only while it has no parent.
        if (!this.isShowHub) {
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    isShowHub = true;
                    lblHubTitle.setVisibility(View.GONE);
                    if (hub.getParent() == null) mainView.addView(hub);
                }
            });
        }
    }

    /**
     * When the hub is already visible, this only changes the title text and does not add the hub
     * again.
     */
    public void showHub(String message) {
        if (!this.isShowHub) {
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    isShowHub = true;
                    lblHubTitle.setVisibility(View.VISIBLE);
                    lblHubTitle.setText(message);
                    if (hub.getParent() == null) mainView.addView(hub);
                }
            });
        } else {
            Utils.runOnMainThread(() -> {
                lblHubTitle.setVisibility(View.VISIBLE);
                lblHubTitle.setText(message);
            });
        }
    }

    /**
     * Does nothing unless the hub is marked as shown; the flag is cleared on the main thread
     * together with removing the view.
     */
    public void hideHub() {
        if (isShowHub) {
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    isShowHub = false;
                    mainView.removeView(hub);
                }
            });
        }
    }

    private void handleWebviewOnActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Passes results to the current view controller so web-view screens can handle pickers and
        // similar results.
        ViewController viewController = GTSDK.shared.currentViewController();
        if( viewController != null )
            viewController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Logs the permission names joined with ", " before passing the result to the current view
        // controller.
        Utils.printLog(TextUtils.join(", ",permissions));
        ViewController viewController = GTSDK.shared.currentViewController();
        if( viewController != null )
            viewController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
