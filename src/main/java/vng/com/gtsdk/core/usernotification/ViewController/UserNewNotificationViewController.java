/*
 * The full-screen web page screen (layout gt_new_webview); same behaviour as
 * UserNotificationViewController.
 */
package vng.com.gtsdk.core.usernotification.ViewController;

public class UserNewNotificationViewController extends UserNotificationViewController {
    public UserNewNotificationViewController(int layoutID, String url, UserNotificationListener listener) {
        super(layoutID, url, listener);
    }
}
