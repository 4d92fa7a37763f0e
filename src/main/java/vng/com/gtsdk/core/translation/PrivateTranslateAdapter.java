/*
 * Requests a translation from a signed GET endpoint and passes the first translated string in the
 * reply to the callback. It falls back to the input text on failure or an unexpected reply.
 * translate fills the URL template placeholders, and handleResponse walks data.translations.
 */
package vng.com.gtsdk.core.translation;

import android.net.Uri;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

public class PrivateTranslateAdapter extends TranslateAdapter {

    public PrivateTranslateAdapter(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void translate(final String text, final String language, final GTSDK.TranslateCallback callback) {
        String temp = url.replace("[text]", Uri.encode(text)).replace("[lang]", language);
        String domain = Utils.getUrl(temp);
        // Computed from the type, the value Utils.getUrl derives from the text-and-language-filled
        // URL, and a timestamp, so it is made before the remaining placeholders are replaced.
        String timeStamp = Utils.getTimeStamp();
        String sig = AI.jdggcl(new String[]{type, domain, timeStamp});
        temp = temp.replace("[sig]", sig);
        temp = temp.replace("[timestamp]", timeStamp);

        temp = temp.replace("[game_id]", GTSDK.shared.gameInfo.gameID);
        Request.get(temp, new HashMap<>(), new RequestListener() {
            @Override
            public void success(JSONObject jsonObject) {
                Utils.printLog("Google Translate: " + jsonObject.toString());
                handleResponse(text, jsonObject, callback);
            }

            @Override
            public void fail(Error error) {
                callback.onComplete(text);
            }
        });
    }

    private static void handleResponse(String input, JSONObject jsonObject, GTSDK.TranslateCallback callback) {
        if (jsonObject != null) {
            JSONObject json = jsonObject.optJSONObject("data");
            if (json != null) {
                JSONArray jsonArray = json.optJSONArray("translations");
                if (jsonArray != null) {
                    // The first element with a translatedText field wins and ends the method; if
                    // none has one, the input is returned at the end.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject res = jsonArray.optJSONObject(i);
                        if (res != null && res.has("translatedText")) {
                            callback.onComplete(res.optString("translatedText"));
                            return;
                        }
                    }
                }
            }
        }
        callback.onComplete(input);
    }
}
