/*
 * The default versionName is read at construction, so it is empty before init.
 */
package vn.com.quadeno.gg.ggsigninsdk.analytics

internal data class AnalyticClientInfo(
    val clientVersion: String = "",
    val sdkVersion: String = "",
    val versionName: String = GgAnalyticsInfoManager.versionName
)
