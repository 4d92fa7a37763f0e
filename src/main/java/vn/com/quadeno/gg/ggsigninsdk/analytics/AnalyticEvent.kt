/*
 * One analytics event as sent to the tracking server (serialized by Gson).
 */
package vn.com.quadeno.gg.ggsigninsdk.analytics

import com.google.gson.annotations.SerializedName

/**
 * Gson writes each field under its snake_case name; preEventId and countryCode may be null, and
 * Gson leaves null fields out unless told to serialize nulls. metadata is a var, so it can be
 * replaced after the event is built, while every other field stays fixed.
 */
data class AnalyticEvent(
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("tracking_session_id") val trackingSessionId: String,
    @SerializedName("pre_event_id") val preEventId: String?,
    @SerializedName("event_id") val eventId: String,
    @SerializedName("metadata") var metadata: Map<String, String>,
    @SerializedName("release_stage") val releaseStage: String,
    @SerializedName("device_model") val deviceModel: String,
    @SerializedName("sdk_version") val sdkVersion: String,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("os_version") val osVersion: String,
    @SerializedName("country_code") val countryCode: String?,
    @SerializedName("language_code") val languageCode: String,
    @SerializedName("package_name") val packageName: String
)
