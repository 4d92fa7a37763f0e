/*
 * JSON through Gson: toJson of any object (a Bundle as the map of its values), and getMap of a
 * JSON object's text.
 */
package com.renlara.sdk.common.util;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        if (object instanceof Bundle) {
            Bundle bundle = (Bundle) object;
            Map<String, Object> map = new LinkedHashMap<>();
            for (String key : bundle.keySet()) {
                map.put(key, bundle.get(key));
            }
            object = map;
        }
        return GSON.toJson(object);
    }

    /**
     * Throws on text that isn't a JSON object; null for null or empty text.
     */
    public static Map<String, Object> getMap(String json) {
        return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
