/*
 * Sends one batch of events: run builds the body on the shared executor and posts it, and each
 * failure schedules a resend of the same stored body ten seconds later until the retry limit is
 * used up.
 */
package vn.com.quadeno.gg.ggsigninsdk.analytics

import com.google.gson.Gson

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

import vn.com.quadeno.gg.ggsigninsdk.common.enqueue

class AnalyticSendService(private val events: List<AnalyticEvent>,
                          private val executorService: ScheduledExecutorService,
                          private val specialCharacters: List<Char>,
                          private val analyticApi: AnalyticApi) {

    private var tryCount = 0

    private var data: AnalyticBody? = null

    fun run() {
        if (events.isNotEmpty()) {
            executorService.execute {
                // The body is built once and kept in data so that retries resend it without
                // filtering again.
                data = createAnalyticBody(events)
                send()
            }
        }
    }

    private fun send() {
        data?.let {
            analyticApi.send(GgAnalyticsInfoManager.authorizationTokenHeader, it).enqueue({
                // A 2xx response whose body has status false still counts as a failure and is
                // retried.
                if (!it.isSuccessful || it.body()?.status == false)
                    retrySendOnTryCount()
            },{
                retrySendOnTryCount()
            })
        }
    }

    // Strips special characters from metadata keys and values, then serializes each event to JSON
    private fun createAnalyticBody(events: List<AnalyticEvent>): AnalyticBody {
        val gson = Gson()

        val mapped = events.map {
            val newMetadata = it.metadata.toMutableMap()

            // Keys that filter to the same text collide and the entry visited later wins; "a\nb"
            // and "ab" both become "ab".
            it.metadata.entries.forEach { entry ->
                val filteredKey = entry.key.filterNot { specialCharacters.contains(it) }
                val filteredValue = entry.value.filterNot { specialCharacters.contains(it) }

                newMetadata.remove(entry.key)
                newMetadata[filteredKey] = filteredValue
            }

            it.metadata = newMetadata

            gson.toJson(it)
        }

        return AnalyticBody(mapped)
    }


    private fun retrySendOnTryCount() {
        // With a limit of 3, a batch is tried at most four times in all.
        if (tryCount < InternalAnalyticConfiguration.retryAnalyticEventSentCount) {
            tryCount++
            executorService.schedule({ send() }, 10000, TimeUnit.MILLISECONDS)
        }
    }
}
