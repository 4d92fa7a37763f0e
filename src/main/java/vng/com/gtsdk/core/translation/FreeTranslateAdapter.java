/*
 * Sends text to a configured translation URL and pulls the translated string out of the reply
 * using dot-separated paths from the adapter config. translate fills the URL template and posts
 * it. On success, parseObject follows objectPath to the payload, and handleResult applies
 * resultPath to it, joining the pieces when the payload is a list. A failed request or unparsable
 * reply returns the original text to the callback.
 */
package vng.com.gtsdk.core.translation;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestJSONArrayListener;

public class FreeTranslateAdapter extends TranslateAdapter {

    public FreeTranslateAdapter(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void translate(final String text, final String language, final GTSDK.TranslateCallback callback) {
        String inputText = text;
        try {
            // Encoding keeps spaces and symbols from breaking the query, e.g. "a b" becomes "a+b";
            // if UTF-8 were unsupported the raw text is used.
            inputText = URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String temp = url.replace("[text]", inputText).replace("[lang]", language);

        Request.postReturnObject(temp, new HashMap<>(), new RequestJSONArrayListener() {
            @Override
            public void success(Object object) {
                Utils.printLog("Google Translate: " + object.toString());
                Object json = Utils.parseData(object);
                if (null != json) {
                    Utils.printLog("Google Translate Convert: " + json.toString());

                    Object result = parseObject(json, objectPath);
                    String r = handleResult(result);

                    // A reply without the configured path falls back to the original text.
                    callback.onComplete(r == null ? text : r);
                } else {
                    Utils.printLog("Google Translate Convert: " + null);
                    callback.onComplete(text);
                }
            }

            @Override
            public void fail(Error error) {
                callback.onComplete(text);
            }
        });
    }

    /**
     * Joins the results of every element when the data is a list.
     */
    private String handleResult(Object object) {
        String r = null;
        if (object instanceof Map) {
            r = (String) parseObject(object, resultPath);
        } else if (object instanceof List) {
            List array = new ArrayList();
            List temp = (List) object;

            // Null elements and results are skipped and the rest concatenated with no separator,
            // so pieces "Hi " and "there" give "Hi there".
            for (Object obj : temp) {
                if (obj != null) {
                    Object result = parseObject(obj, resultPath);
                    if (result != null) array.add(result);
                }
            }
            r = TextUtils.join("", array);
        } else {
            // Already a leaf value, as when objectPath led straight to the string.
            r = (String) object;
        }
        return r;
    }

    private Object parseObject(Object root, String keys) {
        if (keys.isEmpty()) {
            return root;
        } else {
            Object parent = root;
            // Each segment is a map key, or a numeric index inside a list: keys "0.0" on [["Hola",
            // ...]] yield "Hola". A missing key yields null, and the walk stops early on any
            // non-container value, returning it. A non-numeric segment applied to a list throws
            // NumberFormatException.
            String[] paths = keys.split("\\.");
            for (String path : paths) {
                if (parent instanceof Map) {
                    parent = ((Map) parent).get(path);
                } else if (parent instanceof List) {
                    int index = Integer.parseInt(path);
                    parent = ((List) parent).get(index);
                } else {
                    return parent;
                }
            }
            return parent;
        }
    }

}
