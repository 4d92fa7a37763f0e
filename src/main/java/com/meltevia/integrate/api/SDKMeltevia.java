/*
 * Holds the channel as the app ships it: the SDK parameters read from the asset
 * meltevia_sdk.properties (talk keys, download URL...) and the channel's adapters, created from
 * the class names that file gives (userAdapter, payAdapter, shareAdapter, lifecycleAdapter,
 * talkAdapter). Loaded once, from MelteViaApplication.applicationAttachBaseContext or, in an app
 * that doesn't forward its Application, from the first MelteviaSDK call.
 */
package com.meltevia.integrate.api;

import android.content.Context;

import com.meltevia.integrate.adapter.ActivityListenerAdapter;
import com.meltevia.integrate.adapter.PocketPayAdapter;
import com.meltevia.integrate.adapter.PocketShareAdapter;
import com.meltevia.integrate.adapter.PocketTalkAdapter;
import com.meltevia.integrate.adapter.PocketUserAdapter;
import com.meltevia.integrate.bean.SDKConfigData;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class SDKMeltevia {
    public static final String CONFIG_FILE = "meltevia_sdk.properties";

    private static SDKMeltevia instance;

    private SDKConfigData sdkParams;
    private PocketUserAdapter userAdapter;
    private PocketPayAdapter payAdapter;
    private PocketShareAdapter shareAdapter;
    private ActivityListenerAdapter lifecycleAdapter;
    private PocketTalkAdapter talkAdapter;

    public static synchronized SDKMeltevia getInstance() {
        if (instance == null) {
            instance = new SDKMeltevia();
        }
        return instance;
    }

    /**
     * Reads the config and creates the adapters, the first time only.
     */
    public synchronized void init(Context context) {
        if (sdkParams != null) {
            return;
        }
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/" + CONFIG_FILE, e);
        }
        userAdapter = create(properties, "userAdapter", PocketUserAdapter.class);
        payAdapter = create(properties, "payAdapter", PocketPayAdapter.class);
        shareAdapter = create(properties, "shareAdapter", PocketShareAdapter.class);
        lifecycleAdapter = create(properties, "lifecycleAdapter", ActivityListenerAdapter.class);
        talkAdapter = create(properties, "talkAdapter", PocketTalkAdapter.class);
        sdkParams = new SDKConfigData(properties);
    }

    private static <T> T create(Properties properties, String key, Class<T> type) {
        String name = properties.getProperty(key);
        try {
            return type.cast(Class.forName(name).getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + key + " " + name, e);
        }
    }

    public SDKConfigData getSDKParams() {
        return sdkParams;
    }

    public PocketUserAdapter getUserAdapter() {
        return userAdapter;
    }

    public PocketPayAdapter getPayAdapter() {
        return payAdapter;
    }

    public PocketShareAdapter getShareAdapter() {
        return shareAdapter;
    }

    public ActivityListenerAdapter getLifecycleAdapter() {
        return lifecycleAdapter;
    }

    public PocketTalkAdapter getTalkAdapter() {
        return talkAdapter;
    }
}
