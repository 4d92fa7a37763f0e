/*
 * Wraps four token endpoints (code exchange, refresh, introspection and revocation) in callback
 * methods that run their calls asynchronously and report every outcome to a listener. Each method
 * builds a call from the shared GgAuthApi client and enqueues it with enqueueReporting, whose
 * handleResponseRetrofit splits each response into a success body or an error body. Error bodies
 * that carry no error code, and all transport failures, are logged through QosApiLogger before the
 * listener is told. Each branch ends in a single onSuccess or onError call.
 */
package vn.com.quadeno.gg.ggsigninsdk.api.auth

import vn.com.quadeno.gg.ggsigninsdk.CheckAccessTokenListener
import vn.com.quadeno.gg.ggsigninsdk.api.model.AccessTokenValidationResult
import vn.com.quadeno.gg.ggsigninsdk.api.model.enqueueReporting
import vn.com.quadeno.gg.ggsigninsdk.listener.RevokeAccessTokenListener

class GgAuthApiService {


    /**
     * One client is created per service instance and shared by all four methods.
     */
    private val ggAuthApi = GgAuthApi.create()

    fun getAccessToken(
        clientId: String,
        authorizationToken: String,
        redirectUrl: String,
        codeVerifier: String,
        code: String,
        grantType: String,
        listener: GetAccessTokenListener
    ) {

        // Arguments follow GgAuthApi.getAccessToken's order, which differs from this method's
        // parameter order, so check both when editing either.
        val call =
            ggAuthApi.getAccessToken(authorizationToken, grantType, codeVerifier, clientId, redirectUrl, code)

        call.enqueueReporting(listener::onSuccess, listener::onError)
    }

    /**
     * Handles its response exactly like getAccessToken and reports to the same listener type.
     */
    fun refreshToken(
        authorizationToken: String,
        clientId: String,
        grantType: String,
        refreshToken: String,
        listener: GetAccessTokenListener
    ) {

        val call =
            ggAuthApi.refreshToken(authorizationToken, clientId, grantType, refreshToken)

        call.enqueueReporting(listener::onSuccess, listener::onError)
    }

    fun introspect(
        authorizationToken: String,
        accessToken: String,
        listener: CheckAccessTokenListener
    ) {

        val call =
            ggAuthApi.introspect(authorizationToken, accessToken)

        call.enqueueReporting({
            // Only an explicit true counts as active. With active true and expiresAt null,
            // the result is (true, 0, ""). With active null or false, it is (false, 0,
            // inactiveReason or "").
            val result = if (it.active == true) {
                AccessTokenValidationResult(
                    true,
                    it.expiresAt ?: 0L,
                    ""
                )
            } else {
                AccessTokenValidationResult(
                    false,
                    0L,
                    it.inactiveReason ?: ""
                )
            }

            listener.onSuccess(result)
        }, listener::onError)
    }

    fun revoke(
        authorizationToken: String,
        clientId: String,
        accessToken: String,
        revokeAll: Boolean,
        listener: RevokeAccessTokenListener
    ) {

        val call =
            ggAuthApi.revoke(authorizationToken, clientId, accessToken, revokeAll)

        call.enqueueReporting({
            // A successful HTTP response still fails unless status is true; the same
            // body's error fields then go to onError.
            if (it.status == true) {
                listener.onSuccess()
            } else {
                listener.onError(it.error ?: "", it.errorDescription ?: "")
            }
        }, listener::onError)
    }

}
