/*
 * Outcome of a social network call.
 */
package vng.com.gtsdk.core.social;

public interface SocialListener<T> {
    void onSuccess(T result);

    void onFail(String message);

    void onCancel();
}
