/*
 * Outcome of GTSDK.fetchConfig: the Remote Config values as strings, or a failure.
 */
package vng.com.gtsdk;

import java.util.HashMap;

public interface RemoteConfigListener {
    void onSuccess(HashMap<String, String> config);

    void onFail();
}
