/*
 * The account profile of the open API.
 */
package vn.com.quadeno.gg.ggsigninsdk.api.model

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable with null defaults, so a profile missing any key still parses;
 * GgOpenApi.getProfile returns it unwrapped.
 */
data class Profile(
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("country_code") val countryCode: String? = null,
    @SerializedName("avatar") val avatar: String? = null
)
