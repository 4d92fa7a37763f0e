/*
 * Runs the open API calls asynchronously and reports each outcome once to its listener, the way
 * GgAuthApiService does: server errors with their code, transport failures as api_failed.
 */
package vn.com.quadeno.gg.ggsigninsdk.api.open

import vn.com.quadeno.gg.ggsigninsdk.DeleteAccountListener
import vn.com.quadeno.gg.ggsigninsdk.api.model.enqueueReporting
import vn.com.quadeno.gg.ggsigninsdk.api.open.listener.GetProfileListener

class GgOpenApiService {
    private val ggOpenApi = GgOpenApi.create()

    /**
     * authorizationToken is the user's "<token type> <access token>".
     */
    fun getProfile(authorizationToken: String, listener: GetProfileListener) {
        ggOpenApi.getProfile(authorizationToken).enqueueReporting(listener::onSuccess, listener::onError)
    }

    fun deleteAccount(authorizationToken: String, accessToken: String, listener: DeleteAccountListener) {
        ggOpenApi.deleteAccount(authorizationToken, accessToken).enqueueReporting({
            if (it.status == true) {
                listener.onSuccess()
            } else {
                listener.onError(it.error ?: "", it.errorDescription ?: "")
            }
        }, listener::onError)
    }
}
