/*
 * Request body: a batch of events as strings, under the key events.
 */
package vn.com.quadeno.gg.ggsigninsdk.analytics

import com.google.gson.annotations.SerializedName

data class AnalyticBody(@SerializedName("events") val events: List<String>)
