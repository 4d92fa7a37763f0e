/*
 * Called when a page opened by GTSDK.showPage or showWebView is closed.
 */
package vng.com.gtsdk.core.webpage;

public interface ShowPageListener {
    void onComplete();
}
