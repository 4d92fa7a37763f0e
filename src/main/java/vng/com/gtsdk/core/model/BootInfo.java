/*
 * Parses the boot response JSON into public fields, and the static shared field can hold the
 * parsed instance. The constructor reads each section in turn: ban (required), vn_policy_13
 * through Gson, notify (required), login_channel with its nested support list, local_push,
 * appsflyer, translate and secure_account_status. Channel lists are sorted by line and index and
 * then grouped into rows; login rows are also handed to IPlatform. An exception from any required
 * key goes to Utils.throwException and leaves every later field at its default.
 */
package vng.com.gtsdk.core.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.platform.IPlatform;

public class BootInfo {

    public static BootInfo shared;

    public boolean banBanned;
    public String banNotify;
    public String banButton;
    public String banUrl;
    public P13 vnP13;
    public boolean notifyShow;
    public String notifyMessage;
    public ArrayList<LocalPush> localPush;
    public long updateTimeLocalPush;
    public String[][] loginChannels;
    public String[][] supportChannels;
    public String isShowSupport;
    public int appsflyerTimeSession;
    /**
     * Starts at 3. It is replaced from GameInfo or from the "counter" key, depending on which
     * constructor runs.
     */
    public int protectAccountCounter = 3;
    public int secureAccountStatus = 0;

    public BootInfo() {
        // Needs GTSDK.shared.gameInfo to be set already. Here 0 is accepted, but the JSON
        // constructor falls back to the GameInfo value only when it is above 0.
        if (GTSDK.shared.gameInfo.protectAccountCounter >= 0)
            protectAccountCounter = GTSDK.shared.gameInfo.protectAccountCounter;
    }

    public static class LocalPush {
        public String content;
        public long timer;

        public LocalPush() {
        }

        public LocalPush(String content, long timer) {
            this.content = content;
            this.timer = timer;
        }
    }

    public BootInfo(JSONObject object) {
        try {
            JSONObject tmp = object.getJSONObject("bann");
            // Goes through toString and parseBoolean, so both a JSON true and the string "true"
            // give true, and any other value gives false.
            this.banBanned = Boolean.parseBoolean(tmp.get("banned").toString());
            this.banNotify = tmp.getString("notify");
            this.banButton = tmp.getString("button");
            this.banUrl = tmp.getString("url");

            // A "counter" value that is not numeric makes parseInt throw. The outer catch then
            // stops all remaining parsing. With no key and no positive GameInfo value, the field
            // initializer's 3 stays.
            if (tmp.has("counter"))
                this.protectAccountCounter = Integer.parseInt(tmp.optString("counter", ""));
            else if (GTSDK.shared.gameInfo.protectAccountCounter > 0)
                this.protectAccountCounter = GTSDK.shared.gameInfo.protectAccountCounter;

            tmp = object.optJSONObject("vn_policy_13");
            if (tmp != null) {
                try {
                    // A Gson failure is only logged and leaves vnP13 null, so a bad policy block
                    // does not stop the rest of the parse.
                    this.vnP13 = new Gson().fromJson(tmp.toString(), P13.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Required: if "notify" or its keys are missing, getJSONObject or getString throws and
            // the outer catch ends the parse.
            tmp = object.getJSONObject("notify");
            this.notifyShow = tmp.getBoolean("show");
            this.notifyMessage = tmp.getString("notify");

            tmp = object.optJSONObject("login_channel");
            if (tmp != null) {
                JSONArray list = tmp.optJSONArray("list");
                if (list == null) {
                    list = new JSONArray();
                }
                // A missing list is treated as empty and gives a zero-row array.
                this.loginChannels = parseChannels(list, true);

                // The support block sits inside login_channel, and tmp is reused for it. "is_show"
                // is required whenever the block is present.
                tmp = tmp.optJSONObject("support");
                if (tmp != null) {
                    JSONArray listSupport = tmp.optJSONArray("list");
                    this.isShowSupport = tmp.getString("is_show");
                    if (listSupport == null) {
                        listSupport = new JSONArray();
                    }
                    this.supportChannels = parseChannels(listSupport, false);
                }
            }

            /*localPush
            * 	- data:{content, timer}
            * 	-	update_time
            * */

            tmp = object.optJSONObject("local_push");
            if (tmp != null) {
                // Set to -1 when "update_time" is absent.
                this.updateTimeLocalPush = tmp.optLong("update_time", -1);
                JSONArray local_push = tmp.optJSONArray("data");
                this.localPush = parseLocalPush(local_push);
            }

            JSONObject obj = object.optJSONObject("appsflyer");
            if (obj != null) {
                // The value is read as a string from inside the appsflyer object: "30" gives 30
                // and "abc" gives -1. If it is empty or absent there, the same key is read from
                // the root object instead, with -1 as the default.
                String appsflyerTimeSessionStr = obj.optString("appsflyer_time_session", "");
                if (!TextUtils.isEmpty(appsflyerTimeSessionStr)) {
                    try {
                        this.appsflyerTimeSession = Integer.parseInt(appsflyerTimeSessionStr);
                    } catch (NumberFormatException e) {
                        this.appsflyerTimeSession = -1;
                    }
                } else {
                    this.appsflyerTimeSession = object.optInt("appsflyer_time_session", -1);
                }
            } else {
                this.appsflyerTimeSession = -1;
            }

            JSONObject translateAdapter = object.optJSONObject("translate");
            if (translateAdapter != null) {
                GTSDK.setupTranslateAdapter(translateAdapter);
            }

            this.secureAccountStatus = object.optInt("secure_account_status", 0);
        } catch (Exception ex) {
            Utils.throwException(ex);
        }

    }

    public String[][] parseChannels(JSONArray supports, boolean isLoginChanel) throws Exception {
        List<JSONObject> jsons = new ArrayList<>();
        for (int i = 0; i < supports.length(); i++) {
            JSONObject obj = supports.getJSONObject(i);
            jsons.add(obj);
        }

        Collections.sort(jsons, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                try {
                    int lLine = o1.getInt("line");
                    int rLine = o2.getInt("line");

                    if (lLine < rLine) {
                        return -1;
                    } else {
                        if (lLine == rLine) {
                            int lIndex = o1.getInt("index");
                            int rIndex = o2.getInt("index");
                            if (lIndex < rIndex) {
                                return -1;
                            } else {
                                return 1;
                            }
                        } else {
                            return 1;
                        }
                    }
                } catch (Exception ex) {
                    // A comparison where "line" or "index" is missing is handed to
                    // Utils.throwException and then reported as equal.
                    Utils.throwException(ex);
                }
                return 0;
            }
        });

        ArrayList<ArrayList<String>> data = new ArrayList<>();
        ArrayList<String> tmp = null;
        // Starts at -1, so the first entry always opens a new row.
        int line = -1;
        for (int i = 0; i < jsons.size(); i++) {
            JSONObject dict = jsons.get(i);
            int l = dict.getInt("line");
            if (line != l) {
                if (tmp != null) {
                    data.add(tmp);
                }
                line = l;
                tmp = new ArrayList<>();
            }
            tmp.add(dict.get("name").toString());
        }
        // Adds the last row. Empty input never creates a row, so the result has zero rows.
        if (tmp != null) {
            data.add(tmp);
        }

        String[][] arr = new String[data.size()][];
        line = 0;
        for (ArrayList<String> ll : data) {
            arr[line] = ll.toArray(new String[ll.size()]);
            line++;
        }
        if (isLoginChanel) {
            // Only login channels are registered with the platform, and they are passed as the
            // nested lists rather than the array.
            IPlatform.getInstance().setSupportedSocialChannel(data);
        }
        return arr;
    }

    /**
     * Looks for an entry in gameInfo.modules whose "name" matches. Any exception, such as null
     * modules or an entry without "name", gives false.
     */
    private boolean checkModule(String nameModule) {
        try {
            JSONArray array = GTSDK.shared.gameInfo.modules;
            int count = array.length();
            for (int i = 0; i < count; ++i) {
                JSONObject obj = array.getJSONObject(i);
                String name = obj.getString("name");
                if (name.equals(nameModule)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    /**
     * A null array gives an empty list. A missing "content" becomes the empty string and a missing
     * "timer" becomes -1.
     */
    public ArrayList<LocalPush> parseLocalPush(JSONArray arr) throws Exception {
        ArrayList<LocalPush> result = new ArrayList<>();
        if (arr != null) {
            int length = arr.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = arr.getJSONObject(i);
                LocalPush localPush = new LocalPush();
                localPush.content = obj.optString("content");
                localPush.timer = obj.optLong("timer", -1);
                result.add(localPush);
            }
        }
        return result;
    }
}
