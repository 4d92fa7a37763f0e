/*
 * Exposes four token and account calls that share one guard: when GgSignInSDK.SDKInitError is set,
 * its code and message go straight to the listener and the call returns without reaching
 * GgSDKOpenApiService. Otherwise the token and listener are forwarded unchanged to the matching
 * service call. So the SDK must finish initialization without error before any of these calls does
 * network work.
 */
package vn.com.quadeno.gg.ggsigninsdk

import vn.com.quadeno.gg.ggsigninsdk.error.GgError
import vn.com.quadeno.gg.ggsigninsdk.internal.GgSDKOpenApiService
import vn.com.quadeno.gg.ggsigninsdk.listener.RevokeAccessTokenListener

object GgSDKOpenApi {
    /**
     * This method requests to generate a new access token. It is necessary to call when your token is
     * expired.
     * @param refreshToken The refresh token value based on the last login.
     * @param listener Callback when the result is ready.
     */
    fun refreshToken(refreshToken: String, listener: OAuthCompleteListener) {
        GgSignInSDK.SDKInitError?.let {
            listener.onError(it.code, it.message)
            return
        }

        GgSDKOpenApiService.refreshToken(refreshToken, listener)
    }

    /**
     * This method validate an access token is still valid or not.
     * @param accessToken The access token value based on the last login.
     * @param listener Callback when the result is ready.
     */
    fun validateAccessToken(accessToken: String, listener: CheckAccessTokenListener) {
        GgSignInSDK.SDKInitError?.let {
            listener.onError(it.code, it.message)
            return
        }

        GgSDKOpenApiService.validateAccessToken(accessToken, listener)
    }

    /**
     * Uses the same init-error guard as the calls above, then hands the access token to the
     * service's account deletion call with no local checks.
     */
    fun deleteAccount(accessToken: String, listener: DeleteAccountListener) {
        GgSignInSDK.SDKInitError?.let {
            listener.onError(it.code, it.message)
            return
        }

        GgSDKOpenApiService.deleteAccount(accessToken, listener)
    }

    /**
     * Uses the same guard, then forwards the access token to the service's revoke call. The result
     * arrives only through the listener.
     */
    fun revokeAccessToken(accessToken: String, listener: RevokeAccessTokenListener) {
        GgSignInSDK.SDKInitError?.let {
            listener.onError(it.code, it.message)
            return
        }

        GgSDKOpenApiService.revokeAccessToken(accessToken, listener)
    }
}
