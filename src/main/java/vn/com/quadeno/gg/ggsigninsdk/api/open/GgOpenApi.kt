/*
 * The open API: the profile of the user a token belongs to, and account deletion, built on
 * InternalConfiguration.openApiDomain.
 */
package vn.com.quadeno.gg.ggsigninsdk.api.open

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

import vn.com.quadeno.gg.ggsigninsdk.api.model.Profile
import vn.com.quadeno.gg.ggsigninsdk.common.BaseResponse
import vn.com.quadeno.gg.ggsigninsdk.common.OkHttpClientFactory
import vn.com.quadeno.gg.ggsigninsdk.internal.InternalConfiguration

internal interface GgOpenApi {
    /**
     * authorizationToken is the user's token type and access token. The profile comes back
     * directly, not inside a BaseResponse.
     */
    @GET("/api/v1/profile")
    fun getProfile(@Header("Authorization") authorizationToken: String): Call<Profile>

    /**
     * Answers with a BaseResponse whose status GgOpenApiService checks, since a 2xx answer can
     * still report failure.
     */
    @FormUrlEncoded
    @POST("/api/v1/account/delete")
    fun deleteAccount(
        @Header("Authorization") authorizationToken: String,
        @Field("access_token") accessToken: String
    ): Call<BaseResponse<Any>>

    companion object Factory {
        fun create(): GgOpenApi {
            // Reads openApiDomain when called, so a client made before setEnvironment keeps the
            // old server.
            return OkHttpClientFactory.retrofit(InternalConfiguration.openApiDomain).create(GgOpenApi::class.java)
        }
    }
}
