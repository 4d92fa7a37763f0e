/*
 * Fronts the token and account endpoints: refresh, introspection, account deletion and revocation.
 * Every call sends the Basic header from GgSignInSDKInfoManager. The two API services are built
 * lazily by their initializer objects on first use, and results reach the caller only through the
 * listener passed in.
 */
package vn.com.quadeno.gg.ggsigninsdk.internal

import vn.com.quadeno.gg.ggsigninsdk.CheckAccessTokenListener
import vn.com.quadeno.gg.ggsigninsdk.DeleteAccountListener
import vn.com.quadeno.gg.ggsigninsdk.OAuthCompleteListener
import vn.com.quadeno.gg.ggsigninsdk.api.auth.GetAccessTokenListener
import vn.com.quadeno.gg.ggsigninsdk.api.auth.GgAuthApiService
import vn.com.quadeno.gg.ggsigninsdk.api.model.AuthenticationResult
import vn.com.quadeno.gg.ggsigninsdk.api.open.GgOpenApiService
import vn.com.quadeno.gg.ggsigninsdk.listener.RevokeAccessTokenListener

object GgSDKOpenApiService {

    /**
     * lazy defaults to synchronized mode, so concurrent first calls still build each service only
     * once.
     */
    private val ggAuthApiService: GgAuthApiService by lazy(GgAuthApiServiceInitializer)
    private val ggOpenApiService: GgOpenApiService by lazy(GgOpenApiServiceInitializer)

    private fun getBasicAuthorizationTokenHeader(): String {
        return GgSignInSDKInfoManager.basicTokenHeader
    }

    /**
     * Sends the refresh_token grant type together with the app ID; unlike
     * GetTokenByAuthCodeListener, this adapter only forwards results and saves nothing.
     */
    fun refreshToken(refreshToken: String, listener: OAuthCompleteListener) {
        ggAuthApiService.refreshToken(
            getBasicAuthorizationTokenHeader(), GgSignInSDKInfoManager.appId,
            "refresh_token", refreshToken, object : GetAccessTokenListener {
                override fun onSuccess(response: AuthenticationResult) {
                    listener.onSuccess(response)
                }

                override fun onError(errorCode: String, message: String) {
                    listener.onError(errorCode, message)
                }
            }
        )
    }

    fun validateAccessToken(accessToken: String, listener: CheckAccessTokenListener) {
        ggAuthApiService.introspect(
            getBasicAuthorizationTokenHeader(), accessToken, listener
        )
    }

    fun deleteAccount(accessToken: String, listener: DeleteAccountListener) {
        ggOpenApiService.deleteAccount(
            getBasicAuthorizationTokenHeader(), accessToken, listener
        )
    }

    /**
     * The false argument is passed positionally, and its meaning is set by
     * GgAuthApiService.revoke.
     */
    fun revokeAccessToken(accessToken: String, listener: RevokeAccessTokenListener) {
        ggAuthApiService.revoke(
            getBasicAuthorizationTokenHeader(), GgSignInSDKInfoManager.appId,
            accessToken, false, listener
        )
    }
}
