/*
 * Configures Facebook sign-in and builds its login handler from an optional credential and the
 * permissions to request.
 */
package vn.com.quadeno.gg.ggsigninsdk.social.facebook

import android.content.Context

import vn.com.quadeno.gg.ggsigninsdk.social.AuthProvider
import vn.com.quadeno.gg.ggsigninsdk.social.SocialLoginHandler

class FacebookAuthProvider : AuthProvider() {

    var credential: FacebookCredential? = null

    @Deprecated("Use credential instead.", ReplaceWith("credential"))
    var accessToken: String? = null

    @Deprecated("SDK will get it from server side")
    var expiresIn: Long = 0

    var permissions: List<String> = listOf("email", "public_profile")

    override fun createHandler(context: Context): SocialLoginHandler {
        // An explicit credential wins; otherwise a non-empty deprecated accessToken is wrapped.
        // Null or empty leaves none, so the handler runs interactive login. expiresIn is never
        // read.
        val fbCredential = credential
            ?: accessToken?.takeUnless { it.isEmpty() }?.let { FacebookCredential(it) }
        return FacebookLoginHandler(
            context,
            permissions,
            fbCredential)
    }
}
