/*
 * Device and app details stamped on every analytics event. The authorization header is read from
 * GgSDKCoreInfoManager on each send, since analytics is set up before it.
 */
package vn.com.quadeno.gg.ggsigninsdk.analytics

import android.content.Context
import android.os.Build
import java.util.Locale
import vn.com.quadeno.gg.ggsigninsdk.common.GgSDKCoreInfoManager

internal object GgAnalyticsInfoManager {
    var initialized = false
        private set

    var applicationContext: Context? = null
        private set

    /** The host app's application id (package name). */
    var appId = ""
        private set

    var versionName = ""
        private set

    var clientInfo = AnalyticClientInfo()

    val deviceModel: String = Build.MODEL

    val deviceOsVersion: String = Build.VERSION.RELEASE

    val languageCode: String
        get() = Locale.getDefault().language

    val countryCode: String?
        get() = CountryCodeResolver()

    val authorizationTokenHeader: String
        get() = GgSDKCoreInfoManager.getBasicTokenHeader()

    fun init(context: Context) {
        applicationContext = context.applicationContext
        appId = context.packageName
        versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
        initialized = true
    }
}
