/*
 * Writes the SDK's quality-of-service events to the log, tagged with the session id and SDK
 * version set at init.
 */
package vn.com.quadeno.gg.ggsigninsdk.qos

import android.util.Log

object QosLogger {
    private var sessionIdCallback: (() -> String)? = null
    private var clientInfo: QosClientInfo? = null

    fun setSessionIdCallback(callback: () -> String) {
        sessionIdCallback = callback
    }

    fun setClientInfo(info: QosClientInfo) {
        clientInfo = info
    }

    fun logEvent(event: String, message: String? = null) {
        Log.i("GgQos", "session=${sessionIdCallback?.invoke() ?: ""} sdk=${clientInfo?.sdkVersion ?: ""} $event ${message ?: ""}")
    }
}
