/*
 * The channel's application and activity lifecycle hooks, which MelteViaApplication and
 * MelteviaSDK hand on. By default the back key is answered with code 0: the game shows its own
 * exit dialog.
 */
package com.meltevia.integrate.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.meltevia.integrate.helper.SDKHelper;

/**
 * SDKMeltevia creates one instance by reflection through the no-argument constructor, so
 * subclasses need an accessible one. Every hook is abstract except launchActivityOnCreate and
 * backPressed.
 */
public abstract class ActivityListenerAdapter {

    public abstract void onCreate(Activity activity, Bundle savedInstanceState);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onRestart();

    public abstract void onStart();

    public abstract void onNewIntent(Intent intent);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void applicationOnCreate(Application application);

    /**
     * MelteViaApplication calls this right after SDKMeltevia.init, so the config is already loaded
     * here.
     */
    public abstract void applicationAttachBaseContext(Context base);

    /**
     * MelteViaApplication calls this only after ResourceUtils and NetWorkUtils have the
     * Application.
     */
    public abstract void applicationInit(Application application);

    public abstract void activityAttachBaseContext(Context newBase);

    public abstract void applicationOnConfigurationChanged(Configuration newConfig);

    public abstract void activityOnConfigurationChanged(Configuration newConfig);

    /**
     * It does nothing by default; a channel overrides it only when it needs the launch activity.
     */
    public void launchActivityOnCreate(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * The default answers at once, before MelteviaSDK.backPressed returns. An override decides the
     * code itself and when to report it.
     */
    public void backPressed() {
        SDKHelper.backResult(0);
    }
}
