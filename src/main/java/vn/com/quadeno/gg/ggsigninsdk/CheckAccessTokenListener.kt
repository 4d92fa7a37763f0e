/*
 * Receives the outcome of an access token validation.
 */
package vn.com.quadeno.gg.ggsigninsdk

import vn.com.quadeno.gg.ggsigninsdk.api.model.AccessTokenValidationResult

interface CheckAccessTokenListener {
    fun onSuccess(result: AccessTokenValidationResult)

    fun onError(errorCode: String, message: String)
}
