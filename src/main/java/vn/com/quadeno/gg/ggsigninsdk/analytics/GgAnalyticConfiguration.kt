/*
 * Caller's analytics settings; defaults equal InternalAnalyticConfiguration's: 5000 ms wait,
 * 10-event batch, 3 retries.
 */
package vn.com.quadeno.gg.ggsigninsdk.analytics

class GgAnalyticConfiguration {
    var sandbox: Boolean = false
    var maxPendingTimeAnalyticEventSent: Long = 5000L
    var maxAnalyticEventSentCount: Int = 10
    var retryAnalyticEventSentFailedCount: Int = 3
    var startEventId: String = "start_session"
}
