/*
 * A social provider to log in with: it makes the handler that yields the provider's credential.
 */
package vn.com.quadeno.gg.ggsigninsdk.social

import android.content.Context

abstract class AuthProvider {
    abstract fun createHandler(context: Context): SocialLoginHandler
}
