/*
 * Holds the caller's listener for one login at a time and starts GgLoginAdapterActivity. That
 * activity reports back through handleSuccess or handleFailure.
 */
package vn.com.quadeno.gg.ggsigninsdk.login

import android.content.Context
import android.content.Intent

internal object LoginMethodHandler {
    private var openOAuthLoginListener: OpenOAuthLoginListener? = null

    fun openLogin(context: Context, loginInfo: LoginInfo, listener: OpenOAuthLoginListener) {
        // A new openLogin replaces any earlier listener, so only the latest caller receives a
        // result.
        openOAuthLoginListener = listener
        var key = when (loginInfo) {
            is LoginInfo.Social -> {
                GgLoginAdapterActivity.LOGIN_INFO_SOCIAL
            }
            is LoginInfo.Gg -> {
                GgLoginAdapterActivity.LOGIN_INFO_GG
            }
            is LoginInfo.PlayNow -> {
                GgLoginAdapterActivity.LOGIN_INFO_PLAY_NOW
            }
        }
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
        context.startActivity(GgLoginAdapterActivity.newIntent(context, key, loginInfo).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun handleSuccess(authorizationCode: String) {
        openOAuthLoginListener?.onSuccess(authorizationCode)
        // Clearing the listener after notifying makes any later success or failure call do nothing
        // until the next openLogin.
        openOAuthLoginListener = null
    }

    fun handleFailure(errorCode: String, message: String) {
        openOAuthLoginListener?.onError(errorCode, message)
        openOAuthLoginListener = null
    }
}
