/*
 * Wraps four token endpoints (code exchange, refresh, introspection and revocation) in callback
 * methods that run their calls asynchronously and report every outcome to a listener. Each method
 * builds a call from the shared GgAuthApi client and enqueues it with a response handler and a
 * failure handler. handleResponseRetrofit then splits each response into a success body or an
 * error body. Error bodies that carry no error code, and all transport failures, are logged
 * through QosApiLogger before the listener is told. Each branch ends in a single onSuccess or
 * onError call.
 */
package vn.com.quadeno.gg.ggsigninsdk.api.auth

import vn.com.quadeno.gg.ggsigninsdk.CheckAccessTokenListener
import vn.com.quadeno.gg.ggsigninsdk.api.model.AccessTokenValidationResult
import vn.com.quadeno.gg.ggsigninsdk.api.model.handleResponseRetrofit
import vn.com.quadeno.gg.ggsigninsdk.common.enqueue
import vn.com.quadeno.gg.ggsigninsdk.listener.RevokeAccessTokenListener
import vn.com.quadeno.gg.ggsigninsdk.qos.QosApiLogger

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

        call.enqueue({ rawResponse ->

            rawResponse.handleResponseRetrofit(
                {
                    listener.onSuccess(it)
                },
                {
                    // Only error bodies with a null or empty error code are logged; bodies with a
                    // code go straight to the listener.
                    if (it.error.isNullOrEmpty()) {
                        QosApiLogger.logResponse(rawResponse)
                    }

                    // Null error fields become empty strings, so onError always receives non-null
                    // arguments.
                    listener.onError(it.error ?: "", it.errorDescription ?: "")
                }
            )

        }, {
            QosApiLogger.logThrowable(it)
            // Transport failures use the fixed code "api_failed", separating them from server-sent
            // error codes.
            listener.onError("api_failed", it.message ?: "")
        })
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

        call.enqueue({ rawResponse ->

            rawResponse.handleResponseRetrofit(
                {
                    listener.onSuccess(it)
                },
                {
                    if (it.error.isNullOrEmpty()) {
                        QosApiLogger.logResponse(rawResponse)
                    }

                    listener.onError(it.error ?: "", it.errorDescription ?: "")
                }
            )

        }, {
            QosApiLogger.logThrowable(it)
            listener.onError("api_failed", it.message ?: "")
        })
    }

    fun introspect(
        authorizationToken: String,
        accessToken: String,
        listener: CheckAccessTokenListener
    ) {

        val call =
            ggAuthApi.introspect(authorizationToken, accessToken)

        call.enqueue({ rawResponse ->

            rawResponse.handleResponseRetrofit(
                {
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
                },
                {
                    if (it.error.isNullOrEmpty()) {
                        QosApiLogger.logResponse(rawResponse)
                    }

                    listener.onError(it.error ?: "", it.errorDescription ?: "")
                }
            )

        }, {
            QosApiLogger.logThrowable(it)
            listener.onError("api_failed", it.message ?: "")
        })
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

        call.enqueue({ rawResponse ->

            rawResponse.handleResponseRetrofit(
                {
                    // A successful HTTP response still fails unless status is true; the same
                    // body's error fields then go to onError.
                    if (it.status == true) {
                        listener.onSuccess()
                    } else {
                        listener.onError(it.error ?: "", it.errorDescription ?: "")
                    }
                },
                {
                    if (it.error.isNullOrEmpty()) {
                        QosApiLogger.logResponse(rawResponse)
                    }

                    listener.onError(it.error ?: "", it.errorDescription ?: "")
                }
            )

        }, {
            QosApiLogger.logThrowable(it)
            listener.onError("api_failed", it.message ?: "")
        })
    }

}
