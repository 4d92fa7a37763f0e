/*
 * Adds a fixed set of client and device headers to every OkHttp request passing through it. Device
 * fields are captured once when the interceptor is constructed, while the three public fields stay
 * empty until a caller sets them and are read on each request.
 */
package vn.com.quadeno.gg.ggsigninsdk.common

import android.os.Build
import java.util.TimeZone
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {

    var clientIdentity = ""
    var languageCode = ""
    var clientVersion = ""
    private var osVersion: String = Build.VERSION.RELEASE
    private var deviceModel: String = Build.MODEL
    private var deviceName: String = Build.MANUFACTURER
    private var timeZone: String = TimeZone.getDefault().id

    /**
     * addHeader appends rather than replaces, so a header already on the request ends up with a
     * second value.
     */
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request().newBuilder()
            .addHeader("Platform", "ANDROID")
            .addHeader("Client-Version", clientVersion)
            .addHeader("Client-Identity", clientIdentity)
            .addHeader("Language-Code", languageCode)
            .addHeader("Os-Version", osVersion)
            .addHeader("Device-Model", deviceModel)
            .addHeader("Device-Name", deviceName)
            .addHeader("Timezone", timeZone)
            .build()
    )
}
