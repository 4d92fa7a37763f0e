/*
 * Adapts a Retrofit response to the sign-in callbacks: a parsed body goes to onSuccess, anything
 * else is logged and reported as api_failed.
 */
package vn.com.quadeno.gg.ggsigninsdk.social.api

import retrofit2.Response

import vn.com.quadeno.gg.ggsigninsdk.qos.QosApiLogger
import vn.com.quadeno.gg.ggsigninsdk.social.api.model.SocialSignInResponse

internal class SignInResponseHandler(
    private val onSuccess: (SocialSignInResponse) -> Unit,
    private val onError: (errorCode: String, message: String) -> Unit
) : (Response<SocialSignInResponse>) -> Unit {

  override fun invoke(rawResponse: Response<SocialSignInResponse>) {
    // body() is null for non-2xx responses, so they take the error branch.
    val response = rawResponse.body()
    if (response != null) {
      onSuccess.invoke(response)
    } else {
      QosApiLogger.logResponse(rawResponse)
      // With no error body the message is empty.
      val error = rawResponse.errorBody()?.string() ?: ""
      onError.invoke("api_failed", error)
    }
  }
}
