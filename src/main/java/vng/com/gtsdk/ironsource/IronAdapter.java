/*
 * Base for per-network metadata setup. It may only be constructed once PinIronSource has loaded
 * its config; otherwise the constructor throws. buildMetaData first applies the config section
 * named by getTag, then the subclass's own string map and list map, and forwards everything to
 * PinIronSource.setMetaData.
 */
package vng.com.gtsdk.ironsource;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;

public abstract class IronAdapter {

    public IronAdapter() {
        if (!PinIronSource.checkInit()) {
            throw new RuntimeException("Iron Adapter needs init");
        }
    }

    /**
     * In the tag's section, JSON arrays become string lists through Gson and plain strings are
     * passed through. Numbers, booleans and nested objects are logged and skipped. A missing
     * section does nothing.
     */
    private void initDefaults(JSONObject mIronSourceConfig) {
        JSONObject jsonObject = mIronSourceConfig.optJSONObject(getTag());
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object obj = jsonObject.opt(key);
                if (obj instanceof JSONArray) {
                    ArrayList<String> arr = new Gson().fromJson(obj.toString(), new TypeToken<List<String>>() {
                    }.getType());
                    setMetaData(key, arr);
                } else if (obj instanceof String) {
                    setMetaData(key, (String) obj);
                } else {
                    Utils.printLog("Do not have this format");
                }
            }
        }
    }

    protected void setMetaData(String key, String value) {
        PinIronSource.setMetaData(key, value);
    }

    protected void setMetaData(String key, List<String> value) {
        PinIronSource.setMetaData(key, value);
    }

    protected abstract String getTag();

    public abstract HashMap<String, String> defineMetaData();

    public abstract HashMap<String, List<String>> defineMetaDataList();

    /**
     * Config defaults are applied first, so for a key present in both places the subclass value is
     * sent last. Either map may be null and is then skipped. The activity argument is not used.
     */
    public void buildMetaData(Activity activity) {
        initDefaults(PinIronSource.getIronSourceConfig());
        HashMap<String, String> metaData = defineMetaData();
        HashMap<String, List<String>> metaDataList = defineMetaDataList();
        if (metaData != null) {
            Set<String> keys = metaData.keySet();
            for (String key : keys) {
                setMetaData(key, metaData.get(key));
            }
        }

        if (metaDataList != null) {
            Set<String> keys = metaDataList.keySet();
            for (String key : keys) {
                setMetaData(key, metaDataList.get(key));
            }
        }
    }
}
