/*
 * Outcome of GTGoogleSocial's handling of a Google sign-in result.
 */
package vng.com.gtsdk.gtgooglekit.social;

public interface GoogleHandleResultCallback {
    void onSuccess(GTGoogleSocial.GoogleUserInfo userInfo);

    void onCancel();

    void onFailed(String error);
}
