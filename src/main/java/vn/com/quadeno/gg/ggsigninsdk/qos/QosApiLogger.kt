/*
 * Logs API responses and transport failures through QosLogger.
 */
package vn.com.quadeno.gg.ggsigninsdk.qos

import retrofit2.Response
import vn.com.quadeno.gg.ggsigninsdk.GgSDKUtils

object QosApiLogger {
    /**
     * Logs the event api_response with GgSDKUtils' rendering of the response.
     */
    fun logResponse(response: Response<*>) {
        QosLogger.logEvent("api_response", GgSDKUtils.createLogResponse(response))
    }

    /**
     * Logs api_failed with the throwable's toString, its class and message.
     */
    fun logThrowable(t: Throwable) {
        QosLogger.logEvent("api_failed", t.toString())
    }
}
