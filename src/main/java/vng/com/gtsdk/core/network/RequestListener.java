/*
 * Outcome of a Request call whose body is a JSON object.
 */
package vng.com.gtsdk.core.network;

import org.json.JSONObject;

public interface RequestListener {
    void success(JSONObject object);

    void fail(Error error);
}
