/*
 * The channel's SDK parameters (talk keys, download URL...), read by key from the config file
 * shipped with the app (see SDKMeltevia).
 */
package com.meltevia.integrate.bean;

import java.util.Properties;

public class SDKConfigData {
    private final Properties values;

    public SDKConfigData(Properties values) {
        this.values = values;
    }

    /**
     * The value of key, or null when the config doesn't hold it.
     */
    public String getValue(String key) {
        return values.getProperty(key);
    }
}
