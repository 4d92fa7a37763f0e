/*
 * Outcome of a web page shown in the SDK's screen: closed, or it could not open.
 */
package vng.com.gtsdk.core.usernotification.ViewController;

public interface UserNotificationListener {
    void onComplete();

    void onError(Error error);
}
