/*
 * Declares the Retrofit endpoint that posts a batch of analytics events with an Authorization
 * header, and builds its client on the tracking domain with Gson conversion.
 */
package vn.com.quadeno.gg.ggsigninsdk.analytics

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

import vn.com.quadeno.gg.ggsigninsdk.common.BaseResponse
import vn.com.quadeno.gg.ggsigninsdk.common.OkHttpClientFactory

interface AnalyticApi {
    @POST("/api/v1/event/push")
    fun send(@Header("Authorization") authorizationToken : String, @Body events: AnalyticBody): Call<BaseResponse<Any>>

    companion object Factory {
        fun create(): AnalyticApi {
            // trackingDomain is read here, once per create call, so later changes reach only
            // clients built afterwards.
            val retrofit = Retrofit
                .Builder()
                .baseUrl(InternalAnalyticConfiguration.trackingDomain)
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpClientFactory.okHttpClient)
                .build()
            return retrofit.create(AnalyticApi::class.java)
        }
    }
}
