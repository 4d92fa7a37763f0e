/*
 * The one OkHttp client the SDK's APIs share, built by OkHttpClientProvider on first use with the
 * header interceptor set at init, and the Retrofit builder that GgAuthApi and GgOpenApi create
 * their clients with.
 */
package vn.com.quadeno.gg.ggsigninsdk.common

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object OkHttpClientFactory {
    var headerInterceptor: HeaderInterceptor? = null

    val okHttpClient: OkHttpClient by lazy(OkHttpClientProvider)

    /**
     * A new Retrofit on baseUrl with Gson and the shared client, whose callbacks run on the main
     * thread.
     */
    internal fun retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
}
