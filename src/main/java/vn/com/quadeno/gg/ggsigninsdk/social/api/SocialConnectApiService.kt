/*
 * Sends a social credential to the GG server's SDK authorize endpoint; the answer (a code or a
 * redirect) goes to onSuccess, failures to onError.
 */
package vn.com.quadeno.gg.ggsigninsdk.social.api

import vn.com.quadeno.gg.ggsigninsdk.common.enqueue
import vn.com.quadeno.gg.ggsigninsdk.social.api.model.SocialSignInRequest
import vn.com.quadeno.gg.ggsigninsdk.social.api.model.SocialSignInResponse

internal class SocialConnectApiService {
    fun signIn(
        authorizationToken: String,
        request: SocialSignInRequest,
        onSuccess: (SocialSignInResponse) -> Unit,
        onError: (errorCode: String, message: String) -> Unit
    ) {
        SocialConnectApi.create().signIn(authorizationToken, request)
            .enqueue(SignInResponseHandler(onSuccess, onError), SignInThrowableHandler(onError))
    }
}
