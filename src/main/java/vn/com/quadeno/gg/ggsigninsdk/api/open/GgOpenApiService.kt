/*
 * Runs the open API calls asynchronously and reports each outcome once to its listener, the way
 * GgAuthApiService does: server errors with their code, transport failures as api_failed.
 */
package vn.com.quadeno.gg.ggsigninsdk.api.open

import vn.com.quadeno.gg.ggsigninsdk.DeleteAccountListener
import vn.com.quadeno.gg.ggsigninsdk.api.model.handleResponseRetrofit
import vn.com.quadeno.gg.ggsigninsdk.api.open.listener.GetProfileListener
import vn.com.quadeno.gg.ggsigninsdk.common.enqueue
import vn.com.quadeno.gg.ggsigninsdk.qos.QosApiLogger

class GgOpenApiService {
    private val ggOpenApi = GgOpenApi.create()

    /**
     * authorizationToken is the user's "<token type> <access token>".
     */
    fun getProfile(authorizationToken: String, listener: GetProfileListener) {
        ggOpenApi.getProfile(authorizationToken).enqueue({ rawResponse ->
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

    fun deleteAccount(authorizationToken: String, accessToken: String, listener: DeleteAccountListener) {
        ggOpenApi.deleteAccount(authorizationToken, accessToken).enqueue({ rawResponse ->
            rawResponse.handleResponseRetrofit(
                {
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
