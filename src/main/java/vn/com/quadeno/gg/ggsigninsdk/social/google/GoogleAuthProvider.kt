/*
 * Google sign-in: the credential the app already has, else the GG login page's Google sign-in.
 */
package vn.com.quadeno.gg.ggsigninsdk.social.google

import android.content.Context
import vn.com.quadeno.gg.ggsigninsdk.social.AuthProvider
import vn.com.quadeno.gg.ggsigninsdk.social.SocialLoginHandler

class GoogleAuthProvider : AuthProvider() {
    var credential: GoogleCredential? = null

    override fun createHandler(context: Context): SocialLoginHandler {
        val googleCredential = credential
        return SocialLoginHandler { onSuccess, _ -> onSuccess(googleCredential ?: GoogleViaGGCredential) }
    }
}
