/*
 * Zing sign-in: the account name and password given, else the GG login page's Zing sign-in.
 */
package vn.com.quadeno.gg.ggsigninsdk.social.zing

import android.content.Context
import vn.com.quadeno.gg.ggsigninsdk.social.AuthProvider
import vn.com.quadeno.gg.ggsigninsdk.social.SocialLoginHandler

class ZingAuthProvider : AuthProvider() {
    var credential: ZingCredential? = null

    override fun createHandler(context: Context): SocialLoginHandler {
        val zingCredential = credential
        return SocialLoginHandler { onSuccess, _ -> onSuccess(zingCredential ?: ZingViaGGCredential) }
    }
}
