/*
 * Saves the tokens from an authorization-code token response through GgSignInSDKInfoManager before
 * notifying the wrapped listener, so they are stored by the time that listener runs. Errors pass
 * through untouched.
 */
package vn.com.quadeno.gg.ggsigninsdk.internal

import vn.com.quadeno.gg.ggsigninsdk.OAuthCompleteListener
import vn.com.quadeno.gg.ggsigninsdk.api.auth.GetAccessTokenListener
import vn.com.quadeno.gg.ggsigninsdk.api.model.AuthenticationResult

internal class GetTokenByAuthCodeListener(private val listener: OAuthCompleteListener) : GetAccessTokenListener {
    override fun onSuccess(response: AuthenticationResult) {
        // A missing expiresIn is stored as -1.
        GgSignInSDKInfoManager.saveAuthInfo(
            response.accessToken,
            response.tokenType, response.refreshToken, response.expiresIn ?: -1L
        )
        listener.onSuccess(response)
    }

    override fun onError(errorCode: String, message: String) {
        listener.onError(errorCode, message)
    }
}
