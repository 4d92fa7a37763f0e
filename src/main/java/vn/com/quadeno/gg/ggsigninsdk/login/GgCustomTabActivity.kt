/*
 * Opens a login URL in a Custom Tab and turns what comes back into an activity result for the
 * caller. A launch intent with the open flag starts the tab. The login page's redirect later
 * arrives as an intent whose data URI ResultHandler splits into either state and authorization
 * code, or state and error. If the tab closes without a redirect, onActivityResult marks it closed
 * and the following onResume returns a cancel error. Every outcome sets a result and finishes.
 */
package vn.com.quadeno.gg.ggsigninsdk.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent
import vn.com.quadeno.gg.ggsigninsdk.qos.QosLogger

class GgCustomTabActivity : Activity() {
    companion object {
        private const val OPEN_CUSTOM_TAB = "OPEN_CUSTOM_TAB"
        private const val WEB_URL = "WEB_URL"
        fun newIntent(context: Context, url: String): Intent {
            return Intent(context, GgCustomTabActivity::class.java)
                    .putExtra(OPEN_CUSTOM_TAB, true)
                    .putExtra(WEB_URL, url)
        }

    }

    /**
     * Set only when request 1000 returns. Android runs onActivityResult before onResume, so the
     * check there turns a closed tab into the cancel result.
     */
    private var customTabClosed = false
    private val customTabClosedKey = "customTabClosedKey"
    private var opening = false
    private val openingKey = "openingKey"
    private var webUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A saved bundle with opening true means this instance already launched once, so it
        // neither starts a second tab nor parses the same URI again: it waits for the redirect
        // (onNewIntent) or the tab's closing (onActivityResult).
        opening = savedInstanceState?.getBoolean(openingKey) ?: false
        if (opening) {
            return
        }

        opening = true
        webUrl = intent.getStringExtra(WEB_URL)
        if (intent.getBooleanExtra(OPEN_CUSTOM_TAB, false)) {
            // Clearing the flag on the stored intent keeps a later read of this intent from
            // opening the tab again.
            intent.putExtra(OPEN_CUSTOM_TAB, false)
            oauthByCustomTabs()
        } else {
            // Without the flag, the activity was started by the redirect itself, so its data URI
            // is the login result.
            handleResultUri(intent?.data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(customTabClosedKey, customTabClosed)
        outState.putBoolean(openingKey, opening)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        customTabClosed = savedInstanceState.getBoolean(customTabClosedKey)
    }

    override fun onResume() {
        super.onResume()
        if (customTabClosed) {
            // Cancel is sent as RESULT_OK with an error code, so the adapter's RESULT_OK branch
            // reports "cancel" as both error code and message.
            setResult(Activity.RESULT_OK, Intent().putExtra("ERROR_CODE", "cancel"))
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleResultUri(intent?.data)
    }

    private fun handleResultUri(uri: Uri?) {
        if (uri == null) {
            QosLogger.logEvent("login_failed", "Not found result uri deeplink")
            setResult(Activity.RESULT_OK, Intent().putExtra("ERROR_CODE", "invalid_argument"))
            finish()
            return
        }

        ResultHandler.handleResult(uri, { state, code ->
            setResult(Activity.RESULT_OK, Intent().putExtra("state", state).putExtra("AUTHORIZATION_CODE", code))
            finish()
        }, { state, error, errorDescription ->
            setResult(Activity.RESULT_OK, Intent().putExtra("state", state).putExtra("ERROR_CODE", error).putExtra("ERROR_MESSAGE", errorDescription))
            finish()
        })
    }

    private fun oauthByCustomTabs() {
        try {
            var customTabsIntent = CustomTabsIntent.Builder().build()
            // A null URL becomes an empty URI rather than skipping the launch.
            customTabsIntent.intent.data = Uri.parse(webUrl ?: "")
            startActivityForResult(customTabsIntent.intent, 1000)
        } catch (t: Throwable) {
            QosLogger.logEvent("custom tabs not supported")
            setResult(Activity.RESULT_CANCELED, Intent().putExtra("CUSTOM_TABS_NOT_SUPPORTED", true))
            finish()
        }
    }

    /**
     * Request 1000 comes back when the tab activity ends, whatever its resultCode, so it only
     * records that the tab closed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1000 -> {
                customTabClosed = true
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

}
