/*
 * Holds the extra information the user server asks a player to fill in after login (the login
 * answer's "extInfo": {"show", "byPass", "list": [{"index", "type", "text", "required",
 * "value"}]}). setInfo(null) clears it.
 */
package vng.com.gtsdk.core.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class ExtManager {
    /**
     * There is one shared instance. Each setInfo call replaces its whole state, so readers see
     * only the latest answer.
     */
    public static ExtManager shared = new ExtManager();

    public ArrayList<InfoExtObject> extInfo;
    public boolean byPass;
    private boolean isShow;

    public static class InfoExtObject {
        public int index;
        public String type;
        public String text;
        public String value;
        public boolean isRequired;
    }

    /**
     * All three fields are reset first. A null object, or an answer with no "list", leaves nothing
     * behind from an earlier call.
     */
    public void setInfo(JSONObject object) {
        extInfo = null;
        byPass = false;
        isShow = false;
        if (object == null) {
            return;
        }
        isShow = object.optBoolean("show", false);
        byPass = object.optBoolean("byPass", false);
        // With no "list" array, extInfo stays null. With an empty array it becomes an empty list.
        // Either way isShowFormInfo returns false.
        JSONArray list = object.optJSONArray("list");
        if (list != null) {
            extInfo = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                // Entries that are not objects are skipped but still counted for the default
                // index. In [{}, 5, {}] the two items get index 1 and 3.
                if (item == null) continue;
                InfoExtObject info = new InfoExtObject();
                info.index = item.optInt("index", i + 1);
                info.type = item.optString("type");
                info.text = item.optString("text");
                info.value = item.optString("value");
                info.isRequired = item.optBoolean("required", false);
                extInfo.add(info);
            }
        }
    }

    /**
     * This is true only when "show" was true and at least one item was read.
     */
    public boolean isShowFormInfo() {
        return isShow && extInfo != null && !extInfo.isEmpty();
    }
}
