/*
 * Receives the outcome of a login or token refresh: the token response, or an error code and
 * message.
 */
package vn.com.quadeno.gg.ggsigninsdk

import vn.com.quadeno.gg.ggsigninsdk.api.model.AuthenticationResult

interface OAuthCompleteListener {
    fun onSuccess(result: AuthenticationResult)

    fun onError(errorCode: String, message: String)
}
