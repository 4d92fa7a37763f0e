/*
 * Carries the SDK version that QosLogger adds to each event.
 */
package vn.com.quadeno.gg.ggsigninsdk.qos

data class QosClientInfo(val sdkVersion: String)
