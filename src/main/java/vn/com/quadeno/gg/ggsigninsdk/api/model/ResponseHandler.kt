/*
 * Splits a Retrofit response into its body (2xx with a body) or an OAuth error body
 * {"error", "error_description"}; an error body that doesn't parse gives empty fields.
 * enqueueReporting runs a call and reports its outcome once in those terms.
 */
package vn.com.quadeno.gg.ggsigninsdk.api.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.Response
import vn.com.quadeno.gg.ggsigninsdk.common.enqueue
import vn.com.quadeno.gg.ggsigninsdk.qos.QosApiLogger
import vn.com.quadeno.gg.ggsigninsdk.social.api.SignInThrowableHandler

data class ErrorBody(
    @SerializedName("error") val error: String? = null,
    @SerializedName("error_description") val errorDescription: String? = null
)

fun <T> Response<T>.handleResponseRetrofit(onSuccess: (T) -> Unit, onError: (ErrorBody) -> Unit) {
    val body = body()
    if (isSuccessful && body != null) {
        onSuccess(body)
    } else {
        val errorBody = try {
            Gson().fromJson(errorBody()?.string(), ErrorBody::class.java)
        } catch (e: Throwable) {
            null
        }
        onError(errorBody ?: ErrorBody())
    }
}

/**
 * Enqueues the call and reports its outcome once: the body to onSuccess, an error body's code and
 * description to onError, and a transport failure to onError through SignInThrowableHandler, which
 * logs it and uses the fixed code "api_failed", separating it from server-sent error codes.
 */
internal fun <T> Call<T>.enqueueReporting(
    onSuccess: (T) -> Unit,
    onError: (errorCode: String, message: String) -> Unit
) {
    enqueue({ rawResponse ->
        rawResponse.handleResponseRetrofit(onSuccess) {
            // Only error bodies with a null or empty error code are logged; bodies with a code go
            // straight to onError.
            if (it.error.isNullOrEmpty()) {
                QosApiLogger.logResponse(rawResponse)
            }

            // Null error fields become empty strings, so onError always receives non-null
            // arguments.
            onError(it.error ?: "", it.errorDescription ?: "")
        }
    }, SignInThrowableHandler(onError))
}
