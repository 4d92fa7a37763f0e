/*
 * Application entry point that installs MultiDex and forwards application lifecycle calls to
 * MelteViaApplication.
 */
package com.renlara.vietnam_gnoue;

import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;

import com.meltevia.integrate.MelteViaApplication;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MelteViaApplication.applicationOnCreate(this);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded before MelteViaApplication is called.
        MultiDex.install(this);
        MelteViaApplication.applicationAttachBaseContext(base);
        MelteViaApplication.applicationInit(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        MelteViaApplication.applicationOnConfigurationChanged(newConfig);
    }
}
