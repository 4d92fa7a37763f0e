/*
 * The SDK authorize request (the PKCE authorization request plus the social credential) and its
 * answer: a code, or a page to continue on, or an error.
 */
package vn.com.quadeno.gg.ggsigninsdk.social.api.model

import com.google.gson.annotations.SerializedName

/**
 * The PKCE authorization request. codeChallenge derives from the verifier later sent as
 * code_verifier to the token endpoint, and socialLoginChannel holds a SocialLoginChannel value
 * such as GOOGLE's 2.
 */
data class Authorization(
    @SerializedName("social_login_channel") val socialLoginChannel: Int,
    @SerializedName("client_id") val clientId: String,
    @SerializedName("code_challenge") val codeChallenge: String,
    @SerializedName("code_challenge_method") val codeChallengeMethod: String,
    @SerializedName("tracking_metadata") val trackingMetadata: String,
    @SerializedName("redirect_uri") val redirectUri: String,
    @SerializedName("response_type") val responseType: String,
    @SerializedName("scope") val scope: String,
    @SerializedName("state") val state: String
)

/**
 * All fields are non-null, so a channel that lacks some of them must still pass a string for each.
 */
data class SocialSignIn(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("account_name") val accountName: String,
    @SerializedName("password") val password: String,
    @SerializedName("login_method") val loginMethod: String,
    @SerializedName("refresh_token") val refreshToken: String
)

/**
 * Gson writes it as two nested objects under authorization and social_info.
 */
data class SocialSignInRequest(
    @SerializedName("authorization") val authorization: Authorization,
    @SerializedName("social_info") val socialInfo: SocialSignIn
)

/**
 * Every field is nullable. A success carries code or redirectUri, and a failure carries error and
 * errorDescription; any missing key parses as null.
 */
data class SocialSignInResponse(
    @SerializedName("code") val code: String? = null,
    @SerializedName("redirect_uri") val redirectUri: String? = null,
    @SerializedName("error") val error: String? = null,
    @SerializedName("error_description") val errorDescription: String? = null
)
