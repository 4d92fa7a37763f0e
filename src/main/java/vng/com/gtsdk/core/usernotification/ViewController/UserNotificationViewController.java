/*
 * An SDK screen showing a web page (layout with a WebView "webView" and a close control
 * "btnClose"); closing it, or the back key, tells the listener onComplete.
 */
package vng.com.gtsdk.core.usernotification.ViewController;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;

public class UserNotificationViewController extends ViewController {
    protected final String url;
    protected final UserNotificationListener listener;
    protected WebView webView;

    public UserNotificationViewController(int layoutID, String url, UserNotificationListener listener) {
        super(layoutID);
        this.url = url;
        this.listener = listener;
        allowBackButton = true;
        webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        view.findViewById(R.id.btnClose).setOnClickListener(v -> listener.onComplete());
    }

    @Override
    protected void setupLocalizable() {
    }

    @Override
    public boolean handleBackPressed() {
        listener.onComplete();
        return true;
    }
}
