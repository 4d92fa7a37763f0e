/*
 * Reads an app ID and a client token from the host app's manifest meta-data once, keeps them in
 * process-wide state, and joins them into an HTTP Basic authorization header. init must run before
 * getBasicTokenHeader, or the header is built from the empty defaults.
 */
package vn.com.quadeno.gg.ggsigninsdk.common

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Base64

object GgSDKCoreInfoManager {

    private const val APPLICATION_ID_PROPERTY = "vn.com.quadeno.gg.ggsigninsdk.appId"
    private const val CLIENT_TOKEN_PROPERTY = "vn.com.quadeno.gg.ggsigninsdk.clientToken"

    var initialized = false
        private set

    var appId: String = ""
        private set
    var clientToken: String = ""
        private set

    /**
     * Once initialized is set, later calls return without reading the manifest again; a missing
     * entry throws.
     */
    fun init(context: Context) {
        if (!initialized) {
            initialized = true
            appId = getAppId(context)
                ?: throw Exception("$APPLICATION_ID_PROPERTY meta-data not found")
            clientToken = getClientToken(context)
                ?: throw Exception("$CLIENT_TOKEN_PROPERTY meta-data not found")
        }
    }

    private fun getAppId(context: Context): String? {
        val app: ApplicationInfo? = try {
            val pm = context.packageManager
            pm.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        // Only a String value counts, so a missing package, a missing key or a value Android
        // stored as another type all give null.
        return app
            ?.metaData
            ?.get(APPLICATION_ID_PROPERTY)
            ?.let { it as? String }
    }

    private fun getClientToken(context: Context): String? {
        val app: ApplicationInfo? = try {
            val pm = context.packageManager
            pm.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        return app?.metaData?.get(CLIENT_TOKEN_PROPERTY)?.let { it as? String }
    }

    /**
     * NO_WRAP keeps a line break out of the header; for appId "a" and clientToken "b", "a:b"
     * encodes to "Basic YTpi".
     */
    fun getBasicTokenHeader(): String {
        val str = "$appId:$clientToken"
        return "Basic " + Base64.encodeToString(str.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }
}
