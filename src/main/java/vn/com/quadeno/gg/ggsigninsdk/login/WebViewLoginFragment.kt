/*
 * Hosts the browser form of login inside a WebView. newInstance stores the URL in the fragment
 * arguments, onViewCreated configures the WebView and loads the URL, and every navigation goes
 * through interceptLinkResult. The first navigation whose URL contains the redirect URL is parsed
 * by ResultHandler, its state is checked by the hosting GgLoginAdapterActivity, and the outcome is
 * reported there. The retrievedResult flag makes this happen only once per fragment instance.
 */
package vn.com.quadeno.gg.ggsigninsdk.login

import android.annotation.SuppressLint
import android.app.Fragment
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import vn.com.quadeno.gg.ggsigninsdk.R
import vn.com.quadeno.gg.ggsigninsdk.internal.GgSignInSDKInfoManager

class WebViewLoginFragment : Fragment() {

    /**
     * Becomes true after the first redirect is handled, whatever its outcome. Later redirect
     * navigations are no longer intercepted and load normally.
     */
    private var retrievedResult: Boolean = false

    companion object {
        private const val WEB_URL = "WEB_URL"

        fun newInstance(url: String): WebViewLoginFragment {
            val data = Bundle()
            data.putString(WEB_URL, url)

            return WebViewLoginFragment().apply {
                arguments = data
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_webview_login, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing URL argument becomes empty, which the check below refuses to load.
        val url = arguments.getString(WEB_URL) ?: ""

        val webView: WebView = view.findViewById(R.id.webView)!!
        this.setupWebView(webView)

        // A URL that fails Patterns.WEB_URL is never loaded, which leaves the WebView blank.
        if (url.isNotEmpty() && Patterns.WEB_URL.matcher(url).matches()) {
            webView.loadUrl(url)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Returning true stops the WebView from loading the redirect itself. This overload
                // is used on newer API levels, and the String overload below on older ones.
                return if (interceptLinkResult(request?.url?.toString())) {
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, request)
                }
            }


            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return if (interceptLinkResult(url)) {
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                url: String?
            ): WebResourceResponse? {

                return super.shouldInterceptRequest(view, url)
            }
        }

        webView.webChromeClient = object : WebChromeClient() {}
    }

    /**
     * @param url input url
     * @return true if intercept the result, otherwise false if this link not contains result
     */
    private fun interceptLinkResult(url: String?): Boolean {
        url ?: return false
        if (url.isEmpty()) return false

        if (!this.retrievedResult) {

            // Matching is a substring test, so any URL that contains the redirect URL text
            // triggers handling.
            if (url.contains(GgSignInSDKInfoManager.redirectUrl)) {

                // If the host activity is not a GgLoginAdapterActivity, the receiver is null and
                // both callbacks do nothing, but the URL is still consumed and the flag is still
                // set.
                with(activity as? GgLoginAdapterActivity) {
                    ResultHandler.handleResult(
                        uri = Uri.parse(url),
                        onSuccess = { state, code ->
                            if (this?.isValidState(state) == true) {
                                // A state that fails isValidState turns even a returned code into
                                // an invalid_state error.
                                this.handleSuccess(code)
                            } else {
                                this?.handleError("invalid_state", "Invalid state")
                            }
                        },
                        onError = { state, errorCode, errorMessage ->
                            if (this?.isValidState(state) == true) {
                                this.handleError(errorCode, errorMessage)
                            } else {
                                this?.handleError("invalid_state", "Invalid state")
                            }
                        },
                    )
                }
                this.retrievedResult = true
                return true
            }
        }

        return false
    }
}
