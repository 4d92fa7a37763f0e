/*
 * Facebook's access token as an ExternalCredential; @JvmOverloads lets Java callers omit the
 * refresh token.
 */
package vn.com.quadeno.gg.ggsigninsdk.social.facebook

import vn.com.quadeno.gg.ggsigninsdk.social.ExternalCredential

class FacebookCredential @JvmOverloads constructor(val accessToken: String, val refreshToken: String? = null) : ExternalCredential
