/*
 * The token response of the OAuth server (code exchange and refresh).
 */
package vn.com.quadeno.gg.ggsigninsdk.api.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so Gson leaves absent keys null and callers must
 * check accessToken before use. expiresIn is a Long, so a lifetime beyond Int range still parses.
 */
data class AuthenticationResult(
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("token_type") val tokenType: String? = null,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    @SerializedName("expires_in") val expiresIn: Long? = null,
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("social_id") val socialId: String? = null,
    @SerializedName("social_access_token") val socialAccessToken: String? = null,
    @SerializedName("sign_in_method") val signInMethod: String? = null
)
