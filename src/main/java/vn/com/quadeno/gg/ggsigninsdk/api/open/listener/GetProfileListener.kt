/*
 * Receives GgOpenApiService.getProfile's outcome: the profile, or an error code and message.
 */
package vn.com.quadeno.gg.ggsigninsdk.api.open.listener

import vn.com.quadeno.gg.ggsigninsdk.api.model.Profile

interface GetProfileListener {
    fun onSuccess(profile: Profile)

    fun onError(errorCode: String, message: String)
}
