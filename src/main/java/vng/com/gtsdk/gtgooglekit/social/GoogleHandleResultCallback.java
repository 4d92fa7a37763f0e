/*
 * Outcome of a Google sign-in read by GTGoogleSocial: the account, a cancel, or a failure message.
 */
package vng.com.gtsdk.gtgooglekit.social;

public interface GoogleHandleResultCallback {
    void onSuccess(GTGoogleSocial.GoogleUserInfo userInfo);

    void onCancel();

    void onFailed(String message);
}
