/*
 * Forwards host activity and application lifecycle callbacks to PocketSDK. onCreate stores the
 * Activity, and the later activity callbacks pass that stored reference, so onCreate must come
 * first or they hand PocketSDK null. Back presses go through PocketSDK, which decides through a
 * callback whether to perform the normal back action or exit the game.
 */
package com.renlara.vietnam_gnoue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.meltevia.integrate.adapter.ActivityListenerAdapter;
import com.meltevia.integrate.helper.SDKHelper;
import com.renlara.vietnam_gnoue.interfaces.BackCallBack;
import com.renlara.vietnam_gnoue.sdk.PocketSDK;

public class PocketDLifecycle extends ActivityListenerAdapter {

    /**
     * Set only in onCreate and kept for the adapter's lifetime; a later onCreate with a new
     * Activity replaces it.
     */
    private Activity activity;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        PocketSDK.getInstance().onCreate(activity, savedInstanceState);
    }

    @Override
    public void onPause() {
        PocketSDK.getInstance().onPause(activity);
    }

    @Override
    public void onResume() {
        PocketSDK.getInstance().onResume(activity);
    }

    @Override
    public void onStop() {
        PocketSDK.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy() {
        PocketSDK.getInstance().onDestroy(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PocketSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PocketSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void launchActivityOnCreate(Activity activity, Bundle savedInstanceState) {
        // Not forwarded to PocketSDK; only the inherited behaviour runs.
        super.launchActivityOnCreate(activity, savedInstanceState);
    }

    @Override
    public void applicationOnCreate(android.app.Application application) {
        PocketSDK.getInstance().applicationOnCreate(application);
    }

    @Override
    public void applicationAttachBaseContext(Context base) {
        PocketSDK.getInstance().applicationAttachBaseContext(base);
    }

    @Override
    public void onRestart() {
        PocketSDK.getInstance().onRestart(activity);
    }

    @Override
    public void onStart() {
        PocketSDK.getInstance().onStart(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        PocketSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void activityAttachBaseContext(Context newBase) {
        PocketSDK.getInstance().activityAttachBaseContext(newBase);
    }

    @Override
    public void applicationInit(android.app.Application application) {
        PocketSDK.getInstance().applicationInit(application);
    }

    @Override
    public void applicationOnConfigurationChanged(Configuration newConfig) {
        PocketSDK.getInstance().applicationOnConfigurationChanged(newConfig);
    }

    @Override
    public void activityOnConfigurationChanged(Configuration newConfig) {
        PocketSDK.getInstance().activityOnConfigurationChanged(newConfig);
    }

    @Override
    public void backPressed() {
        // A result code of 0 runs the inherited back handling; any other code, such as 1 or -1,
        // exits the game through SDKHelper.
        PocketSDK.getInstance().backPressed(activity, new BackCallBack() {
            @Override
            public void onResult(int code) {
                if(code == 0){
                    superBackPressed();
                }else{
                    SDKHelper.gameExit();
                }
            }
        });
    }

    /**
     * Needed because inside the anonymous BackCallBack, super would refer to that class and not to
     * ActivityListenerAdapter.
     */
    private void superBackPressed(){
        super.backPressed();
    }
}
