/*
 * Public entry point of the analytics module. initialize runs the info managers' setup once,
 * setConfiguration copies settings into InternalAnalyticConfiguration, and the logging calls go
 * through an AnalyticService created on first use. Until GgAnalyticsInfoManager reports it is
 * initialized, every call is a no-op and the session id reads as an empty string.
 */
package vn.com.quadeno.gg.ggsigninsdk.analytics

import android.content.Context

import vn.com.quadeno.gg.ggsigninsdk.GgEnvironment
import vn.com.quadeno.gg.ggsigninsdk.common.GgSDKCoreInfoManager

object GgAnalytics {
    var initialized: Boolean = false
        private set
    private var analyticService: AnalyticService? = null

    // Created lazily, only once the info manager has been initialized
    private fun getAnalyticService(): AnalyticService? {
        if (analyticService == null) {
            if (GgAnalyticsInfoManager.initialized) {
                // The service builds its AnalyticApi on construction, so the tracking domain in
                // effect at this moment is the one it keeps.
                analyticService = AnalyticService()
            }
        }
        return analyticService
    }

    fun initialize( context: Context) {
        if (!initialized) {
            initialized = true
            GgAnalyticsInfoManager.init(context)
            GgSDKCoreInfoManager.init(context)
        }
    }

    fun setConfiguration(configuration: GgAnalyticConfiguration) {
        InternalAnalyticConfiguration.setEnvironment(
            if (configuration.sandbox) GgEnvironment.SANDBOX else GgEnvironment.PRODUCTION
        )
        // These values are read while events are logged and sent, so changes apply to events
        // handled afterwards.
        InternalAnalyticConfiguration.maxPendingTimeAnalyticEventSent = configuration.maxPendingTimeAnalyticEventSent
        InternalAnalyticConfiguration.maxAnalyticEventSentCount =  configuration.maxAnalyticEventSentCount
        InternalAnalyticConfiguration.retryAnalyticEventSentCount =  configuration.retryAnalyticEventSentFailedCount
        InternalAnalyticConfiguration.startEventId = configuration.startEventId
    }


    fun startNewSession(metadata: Map<String, String>) {
        getAnalyticService()?.startNewSession(metadata)
    }


    fun logEvent(eventId: String, metadata: Map<String, String> = mapOf()) {
        getAnalyticService()?.logEvent(eventId, metadata)
    }

    fun getTrackingSessionId():String {
        return getAnalyticService()?.trackingSessionId ?: ""
    }

    internal fun setClientInfo(clientInfo: AnalyticClientInfo) {
        GgAnalyticsInfoManager.clientInfo = clientInfo
    }
}
