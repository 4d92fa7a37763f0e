/*
 * Collects analytics events for the current tracking session and sends them in batches. logEvent
 * stamps each event with device and app details, links it to the previous event id, and queues it.
 * A batch goes out once it reaches the configured size, or once the pending time passes with no
 * new event. Each batch is handed as a copy to its own AnalyticSendService, which shares this
 * class's executor and API client.
 */
package vn.com.quadeno.gg.ggsigninsdk.analytics

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

import vn.com.quadeno.gg.ggsigninsdk.GgSDKUtils

internal class AnalyticService {

    private var preEventId: String? = null

    /**
     * Stays empty until startNewSession, and logEvent drops every event while it is empty.
     */
    var trackingSessionId:String = ""

    private val pendingEvents = mutableListOf<AnalyticEvent>()
    private val handler = Handler(Looper.getMainLooper())

    private var executorService: ScheduledExecutorService = Executors.newScheduledThreadPool(5)

    //N: Newline
    private val specialCharacters = listOf('\n')

    private val analyticApi: AnalyticApi = AnalyticApi.create()


    fun startNewSession(metadata: Map<String, String>) {
        // preEventId is not reset, so the start event points to the last event id logged before
        // it.
        trackingSessionId = GgSDKUtils.generateTrackingSessionId()
        logEvent(InternalAnalyticConfiguration.startEventId, metadata)
    }

    fun logEvent(eventId: String, metadata: Map<String, String>) {
        if (this.trackingSessionId.isEmpty()) {
            return
        }
        if (!isValidMetadata(metadata)) {
            return
        }
        val event = createEvent(eventId, metadata)
        this.pendingEvents.add(event)
        this.preEventId = eventId

        // Cancels the earlier flush timer, so each new event restarts the wait: with a pending
        // time of 5000 ms, events logged 3 seconds apart keep postponing the send until the size
        // limit is hit.
        handler.removeCallbacksAndMessages(null)

        if (pendingEvents.size >= InternalAnalyticConfiguration.maxAnalyticEventSentCount) {
            sendEvents(this.pendingEvents)
            this.pendingEvents.clear()
        } else {
            handler.postDelayed({
                sendEvents(this.pendingEvents)
                this.pendingEvents.clear()
            }, InternalAnalyticConfiguration.maxPendingTimeAnalyticEventSent)
        }

    }

    private fun createEvent(eventId : String, metadata: Map<String, String>):AnalyticEvent {
        return AnalyticEvent(
            timestamp = System.currentTimeMillis(),
            trackingSessionId = trackingSessionId,
            preEventId = preEventId,
            eventId = eventId,
            metadata = metadata,
            releaseStage = "2",
            deviceModel = GgAnalyticsInfoManager.deviceModel,
            sdkVersion = GgAnalyticsInfoManager.clientInfo.sdkVersion,
            appVersion = GgAnalyticsInfoManager.clientInfo.versionName,
            osVersion = GgAnalyticsInfoManager.deviceOsVersion,
            countryCode = GgAnalyticsInfoManager.countryCode,
            languageCode = GgAnalyticsInfoManager.languageCode,
            packageName = GgAnalyticsInfoManager.appId
        )
    }

    private fun sendEvents(events: List<AnalyticEvent>) {
        if (events.isNotEmpty()) {
            // toList copies the batch, so clearing pendingEvents right after does not empty what
            // the send service holds.
            AnalyticSendService(
                events.toList(),
                this.executorService,
                this.specialCharacters,
                this.analyticApi
            ).run()
        }
    }

    private fun isValidMetadata(metadata: Map<String, String>) = metadata.all { it.key.length <= 40 && it.value.length <= 40 }
}
