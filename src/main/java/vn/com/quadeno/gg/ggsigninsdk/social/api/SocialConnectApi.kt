/*
 * Declares the Retrofit interface for the SDK authorize endpoint, and a factory that builds it on
 * the configured OAuth domain with Gson and the shared OkHttp client. signIn returns an unexecuted
 * Call.
 */
package vn.com.quadeno.gg.ggsigninsdk.social.api

import android.os.Handler
import android.os.Looper

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

import vn.com.quadeno.gg.ggsigninsdk.common.OkHttpClientFactory
import vn.com.quadeno.gg.ggsigninsdk.internal.InternalConfiguration
import vn.com.quadeno.gg.ggsigninsdk.social.api.model.SocialSignInRequest
import vn.com.quadeno.gg.ggsigninsdk.social.api.model.SocialSignInResponse

interface SocialConnectApi {

  /**
   * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
   * the base URL.
   */
  @POST("/oauth/v1/sdk/authorize")
  fun signIn(
      @Header("Authorization") authorizationToken: String,
      @Body request: SocialSignInRequest
  ): Call<SocialSignInResponse>

  companion object Factory {

    // Each call builds a new Retrofit instance.
    fun create(): SocialConnectApi {
      val retrofit = Retrofit.Builder()
          .baseUrl(InternalConfiguration.oauthDomain)
          .addConverterFactory(GsonConverterFactory.create())
          .client(OkHttpClientFactory.okHttpClient)
          .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
          .build()

      return retrofit.create(SocialConnectApi::class.java)
    }
  }
}
