/*
 * Hosts a single social sign-in in a short-lived activity started with the Intent from newIntent.
 * The activity hands the SocialSignInInfo extra to SocialSignInManager, passes the provider's
 * activity result back to it, and then finishes. A saved opening flag stops a recreated instance
 * from starting a second sign-in, and onDestroy clears the manager's callback and listeners.
 */
package vn.com.quadeno.gg.ggsigninsdk.social

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

class SocialLoginAdapterActivity : Activity() {

    companion object {
        private const val SOCIAL_TYPE = "SOCIAL_TYPE"

        fun newIntent(context : Context, signInType : SocialSignInInfo): Intent {
            return Intent(context, SocialLoginAdapterActivity::class.java).putExtra(SOCIAL_TYPE, signInType)
        }
    }

    /**
     * Becomes true once a sign-in has been started, and survives recreation through
     * onSaveInstanceState.
     */
    private var opening = false
    private val openingKey = "openingKey"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh launch reads false. A restored instance reads the saved value, normally true, so
        // the branch below finishes instead of signing in again.
        opening = if (savedInstanceState == null) {
            (false)
        } else {
            savedInstanceState.getBoolean(openingKey)
        }

        if (!opening) {
            opening = true
            val info = intent.getParcelableExtra<SocialSignInInfo>(SOCIAL_TYPE)

            if (info != null) {
                SocialSignInManager.signIn(this, info)
            } else {
                // Without the extra, the activity closes and no listener is called.
                finish()
            }
        } else {
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(openingKey, opening)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The manager gets the result before finish, while its callback and listeners are still
        // registered. onDestroy clears them afterwards. finish runs for every result, including
        // ones the manager did not consume.
        SocialSignInManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        SocialSignInManager.unregister()
    }
}
