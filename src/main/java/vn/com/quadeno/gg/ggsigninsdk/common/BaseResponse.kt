/*
 * The envelope of the GG servers' answers: a status flag, the data, or an error.
 */
package vn.com.quadeno.gg.ggsigninsdk.common

import com.google.gson.annotations.SerializedName

data class BaseResponse<T>(
    @SerializedName("status") val status: Boolean? = null,
    @SerializedName("data") val data: T? = null,
    @SerializedName("error") val error: String? = null,
    @SerializedName("error_description") val errorDescription: String? = null
)
