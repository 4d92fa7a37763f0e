/*
 * Implements the lifecycle hooks as a lazily created singleton, but leaves every application and
 * activity callback empty. The only real behaviour is SDK start-up and back-key handling. initSDK
 * starts GTSDK with an empty list and relays its completion to the InitCallBack. backPressed
 * answers immediately without consulting GTSDK.
 */
package com.renlara.vietnam_gnoue.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.renlara.vietnam_gnoue.interfaces.BackCallBack;
import com.renlara.vietnam_gnoue.interfaces.InitCallBack;
import com.renlara.vietnam_gnoue.interfaces.LifeCycleInterface;

import java.util.ArrayList;

import vng.com.gtsdk.GTSDK;

/**
 * 生命周期代理实现
 *
 */
public class LifeCycleHelper implements LifeCycleInterface{

    /**
     * Shared instance; the Application given on the first getInstance call is the one kept, since
     * the static field is never reset.
     */
    private static LifeCycleHelper instance;

    private final Application application;

    /**
     * Later calls return the existing instance and ignore their application argument.
     */
    public static LifeCycleHelper getInstance(Application application) {
        if (instance == null) {
            synchronized (LifeCycleHelper.class) {
                instance = new LifeCycleHelper(application);
            }
        }
        return instance;
    }

    private LifeCycleHelper(Application application) {
        this.application = application;
    }

    @Override
    public void applicationAttachBaseContext(Context base) {

    }

    @Override
    public void applicationInit(Application application) {

    }

    @Override
    public void applicationOnCreate(Application application) {

    }

    @Override
    public void activityAttachBaseContext(Context base) {

    }

    @Override
    public void applicationOnConfigurationChanged(Configuration newConfig) {

    }

    //Activity生命周期代理函数========================================

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void activityOnConfigurationChanged(Configuration newConfig) {

    }

    //========================================

    public void initSDK(final Activity activity, final InitCallBack callBack) {
        // A new empty ArrayList is passed on every call; callBack is invoked without a null check,
        // so a null callBack throws once GTSDK finishes.
        GTSDK.INIT(activity, new ArrayList<>(), new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
                callBack.success();
            }
            @Override
            public void onFail(int code, String errMsg) {
                callBack.fail();
            }
        });
    }


    public void backPressed(Activity activity, BackCallBack backCallBack) {
        // Always reports 0 synchronously, so the caller has the result before this method returns.
        backCallBack.onResult(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    }
}
