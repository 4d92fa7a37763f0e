/*
 * Receives one token request's outcome: the token response, or an error code and message.
 */
package vn.com.quadeno.gg.ggsigninsdk.api.auth

import vn.com.quadeno.gg.ggsigninsdk.api.model.AuthenticationResult

interface GetAccessTokenListener {
    fun onSuccess(response: AuthenticationResult)

    fun onError(errorCode: String, message: String)
}
