/*
 * The tracking server of the selected environment and the batching settings: a batch goes out at
 * maxAnalyticEventSentCount events or maxPendingTimeAnalyticEventSent ms after the last event, and
 * a failed batch is retried retryAnalyticEventSentCount times.
 */
package vn.com.quadeno.gg.ggsigninsdk.analytics

import vn.com.quadeno.gg.ggsigninsdk.GgEnvironment

internal object InternalAnalyticConfiguration {
    var trackingDomain = "https://gg-tracking.example"
        private set

    var maxPendingTimeAnalyticEventSent: Long = 5000L
    var maxAnalyticEventSentCount: Int = 10
    var retryAnalyticEventSentCount: Int = 3
    var startEventId: String = "start_session"

    fun setEnvironment(environment: GgEnvironment) {
        trackingDomain = if (environment == GgEnvironment.SANDBOX) "https://sandbox-gg-tracking.example" else "https://gg-tracking.example"
    }
}
