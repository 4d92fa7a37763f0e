/*
 * Logs a failed call's throwable and reports it as api_failed, with an empty message when it has
 * none.
 */
package vn.com.quadeno.gg.ggsigninsdk.social.api

import vn.com.quadeno.gg.ggsigninsdk.qos.QosApiLogger

internal class SignInThrowableHandler(
    private val onError: (errorCode: String, message: String) -> Unit
) : (Throwable) -> Unit {

  override fun invoke(throwable: Throwable) {
    QosApiLogger.logThrowable(throwable)
    onError.invoke("api_failed", throwable.message ?: "")
  }
}
