/*
 * A lambda-implementable step that reports an ExternalCredential, or an error code and message.
 */
package vn.com.quadeno.gg.ggsigninsdk.social

fun interface SocialLoginHandler {
    fun handle(onSuccess: (ExternalCredential) -> Unit, onError: (code: String, message: String) -> Unit)
}
