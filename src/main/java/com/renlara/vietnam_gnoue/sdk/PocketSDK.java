/*
 * Adapts calls from the integration layer to this channel's helpers. A lazily created singleton
 * receives login, payment, sharing, customer-service, event and lifecycle calls and forwards each
 * one to LoginHelper, PayHelper, ShareHelper, UserHelper or LifeCycleHelper. The Application
 * stored by applicationInit is shared static state. Most entry points return silently until it is
 * set, so applicationInit must run before initSDK, the activity lifecycle callbacks or the other
 * guarded calls do anything. Initialization results go back through SDKHelper.initSuccess or
 * initFail, not through a return value.
 */
package com.renlara.vietnam_gnoue.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.meltevia.integrate.MelteviaSDK;
import com.meltevia.integrate.bean.CustomerServiceParam;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.bean.SDKConfigData;
import com.meltevia.integrate.bean.SocialParams;
import com.meltevia.integrate.bean.SubmitExtraDataParams;
import com.meltevia.integrate.callback.LoginExCallback;
import com.meltevia.integrate.helper.SDKHelper;
import com.renlara.vietnam_gnoue.helper.LifeCycleHelper;
import com.renlara.vietnam_gnoue.helper.LoginHelper;
import com.renlara.vietnam_gnoue.helper.PayHelper;
import com.renlara.vietnam_gnoue.helper.ShareHelper;
import com.renlara.vietnam_gnoue.helper.UserHelper;
import com.renlara.vietnam_gnoue.interfaces.BackCallBack;
import com.renlara.vietnam_gnoue.interfaces.InitCallBack;
import com.renlara.vietnam_gnoue.interfaces.LifeCycleInterface;

public class PocketSDK implements LifeCycleInterface {
    /**
     * Created on the first getInstance call and never cleared, so every caller shares this one
     * object.
     */
    private static PocketSDK instance;
    /**
     * Static so that all calls share the Application handed to applicationInit; while it is null,
     * none of the guarded methods reach their helpers.
     */
    private static Application application;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private PocketSDK() {
    }

    public static PocketSDK getInstance() {
        if (instance == null) {
            instance = new PocketSDK();
        }
        return instance;
    }

    /**
     * Requires a non-null application and activity; if either is missing it returns without
     * calling SDKHelper, so neither initSuccess nor initFail is reported. configData is not
     * passed on.
     */
    public void initSDK(final Activity activity, SDKConfigData configData) {
        if (application == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        // Bridges the helper's callback to SDKHelper; InitCallBack.fail carries no details, so a
        // failure is always reported as code -1 with a fixed message.
        LifeCycleHelper.getInstance(application).initSDK(activity, new InitCallBack() {
            @Override
            public void success() {
                SDKHelper.initSuccess();
            }

            @Override
            public void fail() {
                SDKHelper.initFail(-1, "unkown");
            }
        });
    }



    public void setFloatVisible(Activity activity, boolean isVisible) {
    }

    /**
     * Unlike autoLogin and logout, showLogin and switchAccount skip the application and activity
     * checks and hand both values straight to LoginHelper.
     */
    public void showLogin(Activity activity, int type) {
        LoginHelper.getInstance().showLogin(activity, type);
    }

    public void switchAccount(Activity activity, int type) {
        LoginHelper.getInstance().switchAccount(activity, type);
    }

    public void autoLogin(Activity activity) {
        if (application == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        LoginHelper.getInstance().autoLogin(activity);
    }

    public void logout(Activity activity) {
        if (application == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        LoginHelper.getInstance().logout(activity);
    }

    /**
     * Hands the login result and the extra callback to LoginHelper unchanged; loginFail below
     * forwards type, code and message in the same way.
     */
    public void loginSuccess(LoginResult loginResult, LoginExCallback loginExCallback) {
        LoginHelper.getInstance().loginSuccess(loginResult, loginExCallback);
    }

    public void loginFail(int type, int errorCode, String errorMsg) {
        LoginHelper.getInstance().loginFail(type, errorCode, errorMsg);
    }

    public void pay(Activity activity, PayParams payParams) {
        PayHelper.getInstance().pay(activity, payParams);
    }

    /**
     * A null activity or null params drops the share request silently; no failure reaches any
     * callback from here.
     */
    public void socialPlugin(Activity activity, SocialParams params) {
        if (activity == null) {
            return;
        }
        if (params == null) {
            return;
        }

        ShareHelper.getInstance().socialPlugin(activity, params);
    }

    public void openPersonalCenter(Activity activity, String json_msg) {
    }

    /**
     * A null activity is reported through openVerifyCallback with code 0 and a fixed message.
     */
    public void openVerify(Activity activity, String msg) {
        if (activity == null) {
            SDKHelper.openVerifyCallback(0, "open fail");
            return;
        }
    }

    /**
     * Application, activity and param must all be non-null, otherwise the request is dropped
     * without a callback.
     */
    public void openCustomerService(Activity activity, CustomerServiceParam param) {
        if (application == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (param == null) {
            return;
        }
        UserHelper.getInstance().openCustomerService(activity, param);
    }

    public void openEvaluationSystem(Activity activity, String json_msg) {
        String downloadUrl = MelteviaSDK.getData(activity).getValue("downloadUrl");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (TextUtils.isEmpty(downloadUrl)) {
            Uri content_url = Uri.parse("market://details?id=" + activity.getPackageName());
            intent.setData(content_url);
            // resolveActivity guards startActivity: if no installed app handles the URI, nothing
            // starts, nothing is reported, and ActivityNotFoundException is avoided.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        } else {
            Uri content_url = Uri.parse(downloadUrl);
            intent.setData(content_url);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Unlike the other lifecycle forwards, this passes application to LifeCycleHelper without
     * checking it first.
     */
    public void backPressed(Activity activity,BackCallBack callBack) {
        LifeCycleHelper.getInstance(application).backPressed(activity,callBack);
    }

    /**
     * Checks only application, activity and submitExtraDataParams; exInfo is forwarded even when
     * it is null.
     */
    public void gameEvent(Activity activity, SubmitExtraDataParams submitExtraDataParams, String exInfo) {
        if (application == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (submitExtraDataParams == null) {
            return;
        }
        UserHelper.getInstance().gameEvent(activity,submitExtraDataParams,exInfo);
    }

    /**
     * Each activity lifecycle method below follows the same pattern: skip if applicationInit has
     * not stored an Application or the activity is null, otherwise forward to the LifeCycleHelper
     * obtained for that Application.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (application == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        LifeCycleHelper.getInstance(application).onCreate(activity, savedInstanceState);
    }

    @Override
    public void onPause(Activity activity) {
        if (application == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        LifeCycleHelper.getInstance(application).onPause(activity);
    }

    @Override
    public void onStart(Activity activity) {
        if (application == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        LifeCycleHelper.getInstance(application).onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        if (application == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        LifeCycleHelper.getInstance(application).onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        if (application == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        LifeCycleHelper.getInstance(application).onResume(activity);
    }

    /**
     * Only the application is checked; the intent is forwarded as is, even when null.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (application == null) {
            return;
        }
        LifeCycleHelper.getInstance(application).onNewIntent(intent);
    }

    @Override
    public void onStop(Activity activity) {
        if (application == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        LifeCycleHelper.getInstance(application).onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (application == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        LifeCycleHelper.getInstance(application).onDestroy(activity);
    }

    /**
     * Uses the app argument rather than the stored field, so it forwards even if applicationInit
     * has not run yet.
     */
    @Override
    public void applicationOnCreate(Application app) {
        Log.d("--->", "applicationOnCreate-");
        LifeCycleHelper.getInstance(app).applicationOnCreate(app);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void activityAttachBaseContext(Context context) {
        if (application == null) {
            return;
        }
        LifeCycleHelper.getInstance(application).activityAttachBaseContext(context);
    }

    /**
     * The log line is always written, but forwarding is skipped when applicationInit has not run.
     */
    @Override
    public void applicationAttachBaseContext(Context context) {
        Log.d("--->", "applicationAttachBaseContext-");
        if (application == null) {
            return;
        }
        LifeCycleHelper.getInstance(application).applicationAttachBaseContext(context);
    }

    /**
     * The parameter shadows the static field, hence the class-qualified assignment; this is the
     * call that enables every guarded method above.
     */
    @Override
    public void applicationInit(Application application) {
        PocketSDK.application = application;
    }

    @Override
    public void applicationOnConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void activityOnConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
