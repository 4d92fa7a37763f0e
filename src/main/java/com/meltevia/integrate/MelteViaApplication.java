/*
 * What the game's Application forwards: loads the channel (SDKMeltevia) when the Application
 * attaches, gives the shared utilities the Application, and hands each call on to the channel's
 * lifecycle adapter.
 */
package com.meltevia.integrate;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.meltevia.integrate.adapter.ActivityListenerAdapter;
import com.meltevia.integrate.api.SDKMeltevia;
import com.renlara.sdk.common.util.NetWorkUtils;
import com.renlara.sdk.common.util.ResourceUtils;

public class MelteViaApplication {

    private static ActivityListenerAdapter lifecycle() {
        return SDKMeltevia.getInstance().getLifecycleAdapter();
    }

    public static void applicationAttachBaseContext(Context base) {
        SDKMeltevia.getInstance().init(base);
        lifecycle().applicationAttachBaseContext(base);
    }

    public static void applicationInit(Application application) {
        ResourceUtils.init(application);
        NetWorkUtils.init(application);
        lifecycle().applicationInit(application);
    }

    public static void applicationOnCreate(Application application) {
        lifecycle().applicationOnCreate(application);
    }

    public static void applicationOnConfigurationChanged(Configuration newConfig) {
        lifecycle().applicationOnConfigurationChanged(newConfig);
    }
}
