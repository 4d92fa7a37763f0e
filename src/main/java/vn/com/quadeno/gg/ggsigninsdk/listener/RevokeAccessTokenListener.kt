/*
 * Receives the outcome of an access token revocation.
 */
package vn.com.quadeno.gg.ggsigninsdk.listener

interface RevokeAccessTokenListener {
    fun onSuccess()

    fun onError(errorCode: String, message: String)
}
