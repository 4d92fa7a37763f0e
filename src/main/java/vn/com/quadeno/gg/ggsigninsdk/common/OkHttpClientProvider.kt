/*
 * Builds a new OkHttp client on every invocation, with 10-second read and connect timeouts, the
 * shared header interceptor from OkHttpClientFactory when one is set, and full body logging in
 * debug mode. As a function object it can be passed wherever a client factory function is
 * expected.
 */
package vn.com.quadeno.gg.ggsigninsdk.common

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import vn.com.quadeno.gg.ggsigninsdk.internal.InternalConfiguration
import vn.com.quadeno.gg.ggsigninsdk.qos.QosLogger

internal object OkHttpClientProvider : () -> OkHttpClient {
    override fun invoke(): OkHttpClient {
        val builder = OkHttpClient()
            .newBuilder()
            .readTimeout(10000, TimeUnit.MILLISECONDS)
            .connectTimeout(10000, TimeUnit.MILLISECONDS)

        if (null != OkHttpClientFactory.headerInterceptor) builder.addInterceptor(
            OkHttpClientFactory.headerInterceptor!!
        )

        if (InternalConfiguration.isDebug) {
            // the logging interceptor library may be missing at runtime
            try {
                builder.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
            } catch (thw: Throwable) {
                QosLogger.logEvent("use sdk in debug mode")
            }
        }

        return builder.build()
    }
}
