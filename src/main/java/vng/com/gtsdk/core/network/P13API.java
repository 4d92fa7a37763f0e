/*
 * Delivers a per-user acceptance log to the server, with retries that survive restarts. sendLog
 * stores each pending parameter map in a persisted JSON list before posting. A success removes the
 * entry, a failure retries every 30 seconds, and init replays whatever is still stored. The
 * in-memory list and its stored copy are always rewritten together, and a per-user flag records
 * acceptance once sending starts.
 */
package vng.com.gtsdk.core.network;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;

public class P13API {
    private static final P13API instance = new P13API();

    private static final String P13_REQUESTS = "P13_REQUESTS";
    private static final String USER_AGREE_P13 = "P13_";

    /**
     * Pending requests in the order they were sent; each entry needs a userID for the duplicate
     * check to work.
     */
    private List<HashMap<String, String>> cached = new ArrayList<>();

    public static P13API getInstance() {
        return instance;
    }

    public void init() {
        // The storage key is the MD5 of a fixed name, the same key that addToCache and
        // removeToCache write.
        String data = Utils.loadString(Utils.md5(P13_REQUESTS));
        // This local list shadows the field, so loaded entries reach the field only through
        // sendLog, which adds them back one at a time.
        List<HashMap<String, String>> cached = new ArrayList<>();

        if (!Utils.isTextEmpty(data)) {
            cached = new Gson().fromJson(data, new TypeToken<List<HashMap<String, String>>>(){}.getType());
        }

        for (HashMap<String, String> params: cached) {
            sendLog(params);
        }
    }

    public void sendLog(HashMap<String, String> params) {
        String userID = params.get("userID");
        // A request for a user who is already pending is dropped; for example, two stored entries
        // with the same userID are sent only once.
        if (!isSendingLog(userID)) {
            addToCache(params);
            sendLogInternal(userID, params);
        }
    }

    private void sendLogInternal(String userId, HashMap<String, String> params) {

        String url = "https://login.example/api/log/activity/accept-policy";
        // The user is marked as agreed before the request is posted, so isAgreedP13 already
        // returns true while the log may still be failing.
        setAgreeP13(userId);
        Request.post(url, params, new RequestListener() {
            @Override
            public void success(JSONObject response) {
                Utils.printLog("Successfully sent log ===> 'send P13 Log'");
                removeToCache(params);
            }

            @Override
            public void fail(Error error) {
                // There is no retry limit: the same params are posted again every 30 seconds until
                // one attempt succeeds, and the entry stays cached meanwhile.
                Utils.printLog("Error sent log ===> '" + error.getMessage() + "'");
                // retry after 30 seconds
                new Handler().postDelayed(() -> sendLogInternal(userId, params), 30000L);
            }
        });
    }

    private boolean isSendingLog(String userId) {
        for (HashMap<String, String> map: cached) {
            String tempUserId = map.get("userID");
            // An empty or null userId never matches, so such requests are never treated as
            // duplicates.
            if (!Utils.isTextEmpty(userId) && userId.equals(tempUserId)) return true;
        }

        return false;
    }

    private void addToCache(HashMap<String, String> params) {
        cached.add(params);
        Utils.saveString(new Gson().toJson(cached), Utils.md5(P13_REQUESTS));
    }

    private void removeToCache(HashMap<String, String> params) {
        // Removes the first entry whose HashMap contents equal params, then rewrites the stored
        // list.
        cached.remove(params);
        Utils.saveString(new Gson().toJson(cached), Utils.md5(P13_REQUESTS));
    }

    public boolean isAgreedP13(String userId) {
        // Reads the per-user flag, which is false if it was never set.
        return Utils.loadBoolean(Utils.md5(USER_AGREE_P13 + userId), false);
    }

    public void setAgreeP13(String userId) {
        Utils.saveBoolean(true, Utils.md5(USER_AGREE_P13 + userId));
    }
}
