/*
 * Outcome of a Request call whose body may be a JSON object or a JSON array.
 */
package vng.com.gtsdk.core.network;

public interface RequestJSONArrayListener {
    void success(Object object);

    void fail(Error error);
}
