/*
 * Outcome of Utils.getGoogleAccessToken.
 */
package vng.com.gtsdk.core.helper;

/**
 * Receives a Google token fetch's result, exactly one method, on the main thread.
 */
public interface GetAccessTokenListener {
    void onSuccess(String accessToken);

    /**
     * Called when getToken threw or gave no token.
     */
    void onError();
}
