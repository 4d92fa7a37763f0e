/*
 * Splits an OAuth redirect URI into a success or a failure callback. A null or empty code means
 * failure, and any missing state, error code or message is passed as an empty string.
 */
package vn.com.quadeno.gg.ggsigninsdk.login

import android.net.Uri

import vn.com.quadeno.gg.ggsigninsdk.GgSDKUtils

object ResultHandler {

    fun handleResult(
        uri: Uri,
        onSuccess: (state: String, code: String) -> Unit,
        onError: (state: String, errorCode: String, errorMessage: String) -> Unit
    ) {
        val oauthCode = GgSDKUtils.getOauthCode(uri)
        if (oauthCode.isNullOrEmpty()) {
            val state = GgSDKUtils.getState(uri).orEmpty()
            val errorCode = GgSDKUtils.getErrorCode(uri).orEmpty()
            val errorMessage = GgSDKUtils.getErrorMessage(uri).orEmpty()
            onError.invoke(state, errorCode, errorMessage)
        } else {
            // State is passed on unchecked, and the callbacks compare it themselves.
            val state = GgSDKUtils.getState(uri).orEmpty()
            onSuccess.invoke(state, oauthCode)
        }
    }
}
