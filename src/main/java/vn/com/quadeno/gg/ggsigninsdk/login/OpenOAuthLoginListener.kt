/*
 * Receives the authorization code of an interactive login, or its error.
 */
package vn.com.quadeno.gg.ggsigninsdk.login

internal interface OpenOAuthLoginListener {
    fun onSuccess(authorizationCode: String)

    fun onError(errorCode: String, message: String)
}
