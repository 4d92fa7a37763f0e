/*
 * Splits a Retrofit response into its body (2xx with a body) or an OAuth error body
 * {"error", "error_description"}; an error body that doesn't parse gives empty fields.
 */
package vn.com.quadeno.gg.ggsigninsdk.api.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import retrofit2.Response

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
