/*
 * The one OkHttp client the SDK's APIs share, built by OkHttpClientProvider on first use with the
 * header interceptor set at init.
 */
package vn.com.quadeno.gg.ggsigninsdk.common

import okhttp3.OkHttpClient

object OkHttpClientFactory {
    var headerInterceptor: HeaderInterceptor? = null

    val okHttpClient: OkHttpClient by lazy(OkHttpClientProvider)
}
