/*
 * The OAuth server's token endpoints (form posts with the client's Basic header), built on
 * InternalConfiguration.oauthDomain like SocialConnectApi.
 */
package vn.com.quadeno.gg.ggsigninsdk.api.auth

import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

import vn.com.quadeno.gg.ggsigninsdk.api.model.AuthenticationResult
import vn.com.quadeno.gg.ggsigninsdk.common.BaseResponse
import vn.com.quadeno.gg.ggsigninsdk.common.OkHttpClientFactory
import vn.com.quadeno.gg.ggsigninsdk.internal.InternalConfiguration

/**
 * Each method returns an unstarted Call, so nothing is sent until it is enqueued, for example
 * through enqueueReporting.
 */
internal interface GgAuthApi {
    /**
     * Exchanges an authorization code for tokens. codeVerifier is the PKCE verifier whose
     * challenge went with the authorization request, so the server can match the two.
     */
    @FormUrlEncoded
    @POST("/oauth/v1/token")
    fun getAccessToken(
        @Header("Authorization") authorizationToken: String,
        @Field("grant_type") grantType: String,
        @Field("code_verifier") codeVerifier: String,
        @Field("client_id") clientId: String,
        @Field("redirect_uri") redirectUrl: String,
        @Field("code") code: String
    ): Call<AuthenticationResult>

    /**
     * Posts to the same endpoint as getAccessToken; only grantType and the fields sent tell the
     * two requests apart, and both answer with an AuthenticationResult.
     */
    @FormUrlEncoded
    @POST("/oauth/v1/token")
    fun refreshToken(
        @Header("Authorization") authorizationToken: String,
        @Field("client_id") clientId: String,
        @Field("grant_type") grantType: String,
        @Field("refresh_token") refreshToken: String
    ): Call<AuthenticationResult>

    /**
     * Asks whether accessToken is still active; every answer field is nullable, so a missing one
     * arrives as null.
     */
    @FormUrlEncoded
    @POST("/oauth/v1/introspect")
    fun introspect(
        @Header("Authorization") authorizationToken: String,
        @Field("token") accessToken: String
    ): Call<IntrospectBody>

    /**
     * revokeAll is sent as a form field rendered as true or false.
     */
    @FormUrlEncoded
    @POST("/oauth/v1/revoke")
    fun revoke(
        @Header("Authorization") authorizationToken: String,
        @Field("client_id") clientId: String,
        @Field("token") accessToken: String,
        @Field("revoke_all") revokeAll: Boolean
    ): Call<BaseResponse<Any>>

    companion object Factory {
        fun create(): GgAuthApi {
            // Builds a new Retrofit on each call and reads oauthDomain at that moment, so
            // setEnvironment affects only clients created afterwards.
            return OkHttpClientFactory.retrofit(InternalConfiguration.oauthDomain).create(GgAuthApi::class.java)
        }
    }
}

internal data class IntrospectBody(
    @SerializedName("active") val active: Boolean? = null,
    @SerializedName("expires_at") val expiresAt: Long? = null,
    @SerializedName("inactive_reason") val inactiveReason: String? = null
)
