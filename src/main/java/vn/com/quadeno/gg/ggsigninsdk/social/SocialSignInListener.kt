/*
 * Receives a social sign-in's token and lifetime, a cancel, or an error message.
 */
package vn.com.quadeno.gg.ggsigninsdk.social

interface SocialSignInListener {
    fun onSuccess(token: String, expiresIn: Long)

    fun onCancel()

    fun onError(message: String)
}
