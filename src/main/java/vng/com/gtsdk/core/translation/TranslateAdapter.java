/*
 * Holds one translation backend's settings read from its JSON config. As the base case it
 * translates by returning the text unchanged, and subclasses override translate.
 */
package vng.com.gtsdk.core.translation;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;

public class TranslateAdapter {

    protected boolean tracklog;
    protected String url;
    protected int position;
    protected String type;
    protected String objectPath;
    protected String resultPath;

    public TranslateAdapter(JSONObject jsonObject) {
        url = jsonObject.optString("url");
        position = jsonObject.optInt("position", -1);
        tracklog = jsonObject.optBoolean("tracklog", false);
        // Missing keys fall back to defaults: type becomes the string "0", position -1 and
        // tracklog false.
        type = String.valueOf(jsonObject.optInt("type", 0));
        objectPath = jsonObject.optString("object_path");
        resultPath = jsonObject.optString("result_path");
    }

    public void translate(final String text, String language, final GTSDK.TranslateCallback callback) {
        callback.onComplete(text);
    }

    public boolean getTrackLog() {
        return tracklog;
    }

    public String getType() {
        return type;
    }
}
