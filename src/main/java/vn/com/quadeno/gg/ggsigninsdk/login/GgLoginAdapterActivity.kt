/*
 * Runs one OAuth login attempt and reports its outcome to LoginMethodHandler. onCreate reads the
 * LoginInfo from the launch extras and first tries an app intent built by NavigationBuilder
 * (request 1002). If that fails, it falls back to GgCustomTabActivity (request 1001), and if that
 * reports Custom Tabs unsupported, a WebView fragment is shown on the next onResume. Both requests
 * end in onActivityResult, which checks the returned state against GgSignInSDKInfoManager.state
 * before accepting an authorization code. resultHandled records that the listener was notified,
 * and onDestroy sends a generic failure when it was not and the activity is finishing.
 */
package vn.com.quadeno.gg.ggsigninsdk.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import vn.com.quadeno.gg.ggsigninsdk.R
import vn.com.quadeno.gg.ggsigninsdk.internal.GgSignInSDKInfoManager
import vn.com.quadeno.gg.ggsigninsdk.qos.QosLogger

class GgLoginAdapterActivity : Activity() {
    private val resultHandledKey = "resultHandledKey"
    private val pendingOpenWebViewKey = "pendingOpenWebView"
    /**
     * Set in onActivityResult and consumed in onResume, so the layout and fragment transaction run
     * only once the activity is resumed. It is cleared before opening so a later resume does not
     * open the WebView again.
     */
    private var pendingOpenWebView = false
    private var opening = false
    private val openingKey = "openingKey"

    companion object {

        const val LOGIN_INFO_SOCIAL = "LOGIN_INFO_SOCIAL"
        const val LOGIN_INFO_GG = "LOGIN_INFO_GG"
        const val LOGIN_INFO_PLAY_NOW = "LOGIN_INFO_PLAY_NOW"

        fun newIntent(context: Context, key: String, loginInfo: LoginInfo): Intent {
            return Intent(context, GgLoginAdapterActivity::class.java)
                    .putExtra(key, loginInfo)
        }
    }

    private var loginInfo: LoginInfo? = null

    /**
     * True once handleSuccess or handleError has run. It keeps onDestroy from sending a second,
     * generic failure.
     */
    private var resultHandled = false

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(resultHandledKey, resultHandled)
        outState.putBoolean(pendingOpenWebViewKey, pendingOpenWebView)
        outState.putBoolean(openingKey, opening)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        resultHandled = savedInstanceState.getBoolean(resultHandledKey)
        pendingOpenWebView = savedInstanceState.getBoolean(pendingOpenWebViewKey)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A recreated instance whose first launch already happened starts no new login: it waits
        // for the result of the one under way, and shows its WebView again if that was open.
        opening = savedInstanceState?.getBoolean(openingKey) ?: false
        if (opening) {
            if (fragmentManager.findFragmentById(R.id.container) != null) {
                setContentView(R.layout.activity_gg_login_adapter_activity)
            }
            return
        }
        opening = true

        // Keys are checked in the order GG, social, play now, and the first one present wins. A
        // missing or null extra leaves loginInfo null, which is reported as login_failed.
        loginInfo = when {
            intent.hasExtra(LOGIN_INFO_GG) -> intent.getParcelableExtra<LoginInfo>(LOGIN_INFO_GG)
            intent.hasExtra(LOGIN_INFO_SOCIAL) -> intent.getParcelableExtra<LoginInfo>(LOGIN_INFO_SOCIAL)
            intent.hasExtra(LOGIN_INFO_PLAY_NOW) -> intent.getParcelableExtra<LoginInfo>(LOGIN_INFO_PLAY_NOW)
            else -> null
        }

        if (loginInfo == null) {
            QosLogger.logEvent("login_failed", "Not found loginInfo")
            handleError("login_failed", "Login Failed")
            return
        }

        // The app route is preferred. The browser route is used only when no intent was built or
        // no installed activity resolves it.
        val handled = oauthByGgApp()
        if (!handled) {
            oauthByCustomTabs(loginInfo!!)
        }
    }

    override fun onResume() {
        super.onResume()
        if (pendingOpenWebView) {
            pendingOpenWebView = false
            loginInfo?.let { oauthByWebView(it) }
        }
    }

    /**
     * The returned state must be non-empty and match the stored one exactly. For example, a stored
     * state of "abc" accepts "abc" but rejects null, "" or "abd".
     */
    fun isValidState(returnState: String?) =
            !returnState.isNullOrEmpty() && returnState == GgSignInSDKInfoManager.state

    fun handleSuccess(authorizationCode: String) {
        resultHandled = true
        // The flag is set before the listener call and finish, so onDestroy already sees the
        // result as handled.
        LoginMethodHandler.handleSuccess(authorizationCode)
        finish()
    }

    fun handleError(errorCode: String, message: String) {
        resultHandled = true
        LoginMethodHandler.handleFailure(errorCode, message)
        finish()
    }

    private fun getWebUrl(loginInfo: LoginInfo): String {
        return NavigationBuilder.buildBrowserUrlLogin(loginInfo)
    }

    private fun oauthByCustomTabs(loginInfo: LoginInfo) {
        startActivityForResult(GgCustomTabActivity.newIntent(this, getWebUrl(loginInfo)), 1001)
    }

    private fun oauthByWebView(loginInfo: LoginInfo) {
        // The layout is inflated only on this fallback. The app and Custom Tab routes leave the
        // activity without content.
        setContentView(R.layout.activity_gg_login_adapter_activity)
        fragmentManager.beginTransaction()
                .replace(R.id.container, WebViewLoginFragment.newInstance(getWebUrl(loginInfo)))
                .commit()
    }

    private fun oauthByGgApp(): Boolean {
        if (loginInfo != null) {
            val intent = NavigationBuilder.buildInAppIntent(loginInfo!!)
            if (intent != null && isAbleToLaunch(intent)) {
                startActivityForResult(intent, 1002)
                return true
            }
        }
        return false
    }

    /**
     * True when some installed activity can handle the intent.
     */
    private fun isAbleToLaunch(intent: Intent) = intent.resolveActivity(packageManager) != null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1001 -> {
                // Only RESULT_CANCELED together with the unsupported flag switches to the WebView.
                // Nothing is reported yet, so resultHandled stays false.
                if (resultCode == Activity.RESULT_CANCELED && data?.getBooleanExtra("CUSTOM_TABS_NOT_SUPPORTED", false) == true) {
                    pendingOpenWebView = true
                    return
                }

                if (resultCode == Activity.RESULT_OK) {
                    // An error code set by GgCustomTabActivity, such as "cancel" or
                    // "invalid_argument", skips the state check and is passed as both code and
                    // message.
                    var errorCode = data?.getStringExtra("ERROR_CODE")
                    if (!errorCode.isNullOrEmpty()) { //check to see if errorCode is passed back the login API
                        handleError(errorCode, errorCode)
                    } else {//If error code empty, a valid state must be passed back by the GG API
                        var receivedState = data?.getStringExtra("state")

                        if (isValidState(receivedState)) {
                            var authorizationCode = data?.getStringExtra("AUTHORIZATION_CODE")

                            if (!authorizationCode.isNullOrEmpty()) {//check to see any authorizationCode is returned from the login API
                                handleSuccess(authorizationCode)
                            } else {
                                // The state matched but no code came back, so the error fields are
                                // passed on, with missing ones becoming "" and an empty code also
                                // logged.
                                errorCode = data?.getStringExtra("ERROR_CODE") ?: ""
                                val errorMessage = data?.getStringExtra("ERROR_MESSAGE") ?: ""
                                if (errorCode.isEmpty()) {
                                    QosLogger.logEvent("login_failed", "Empty errorCode, requestCode:$requestCode, resultCode$resultCode")
                                }
                                handleError(errorCode, errorMessage)
                            }
                        } else {
                            QosLogger.logEvent("error_invalid_client_state", "Invalid state, localState:${GgSignInSDKInfoManager.state}, receivedState:$receivedState")
                            handleError("invalid_state", "Invalid state")
                        }
                    }
                } else {
                    // Any other result code, including a cancel without the unsupported flag,
                    // becomes a generic login_failed.
                    QosLogger.logEvent("login_failed", "Unable to handle, requestCode:$requestCode, resultCode$resultCode")
                    handleError("login_failed", "Login Failed")
                }
            }
            1002 -> {
                // The app route has no error-code shortcut. Every RESULT_OK reply needs a valid
                // state before its code or error is used.
                if (resultCode == Activity.RESULT_OK) {
                    val receivedState = data?.getStringExtra("state")

                    if (isValidState(receivedState)) {
                        val authorizationCode = data?.getStringExtra("AUTHORIZATION_CODE")

                        if (!authorizationCode.isNullOrEmpty()) {//check to see any authorizationCode is returned from the login API
                            handleSuccess(authorizationCode)
                        } else {
                            val errorCode = data?.getStringExtra("ERROR_CODE") ?: ""
                            val errorMessage = data?.getStringExtra("ERROR_MESSAGE") ?: ""
                            if (errorCode.isEmpty()) {
                                QosLogger.logEvent("login_failed", "Empty errorCode, requestCode:$requestCode, resultCode:$resultCode")
                            }
                            handleError(errorCode, errorMessage)
                        }
                    } else {
                        QosLogger.logEvent("error_invalid_client_state", "Invalid state, localState:${GgSignInSDKInfoManager.state},receivedState:$receivedState")
                        handleError("invalid_state", "Invalid state")
                    }
                } else {
                    QosLogger.logEvent("login_failed", "Unable to handle, requestCode:$requestCode,resultCode$resultCode")
                    handleError("login_failed", "Login Failed")
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Covers the activity ending before any result was reported; an instance destroyed to be
        // recreated (rotation, or the system reclaiming it) leaves the login to the new one.
        // Setting the flag first keeps this to a single report.
        if (!resultHandled && isFinishing) {
            resultHandled = true
            LoginMethodHandler.handleFailure("login_failed", "Login Failed")
        }
    }
}
