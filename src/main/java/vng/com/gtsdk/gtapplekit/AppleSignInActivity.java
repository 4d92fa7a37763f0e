/*
 * Runs Sign in with Apple for GTAppleSocial: the user server's Apple sign-in page shows in a
 * WebView and ends by redirecting to the app's callback link (<package>://applesignin). That link
 * is opened for result with AppleCallbackActivity (its manifest deep link), whose result, the
 * sign-in's query parameters, becomes this activity's result for GTAppleSocial.onActivityResult.
 */
package vng.com.gtsdk.gtapplekit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Utils;

public class AppleSignInActivity extends FragmentActivity {
    public static final String CALLBACK_HOST = "applesignin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String redirect = getPackageName() + "://" + CALLBACK_HOST;
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(redirect)) {
                    return false;
                }
                Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(getPackageName());
                startActivityForResult(callback, AppleConstants.REQUEST_CODE);
                return true;
            }
        });
        setContentView(webView);
        Uri page = Uri.parse(Utils.getUserURL() + "/api/login/apple").buildUpon()
                .appendQueryParameter("gameID", GTSDK.shared.gameInfo.gameID)
                .appendQueryParameter("deviceID", Utils.getDeviceID())
                .appendQueryParameter("redirect_uri", redirect)
                .build();
        webView.loadUrl(page.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppleConstants.REQUEST_CODE) {
            setResult(resultCode, data);
            finish();
        }
    }
}
