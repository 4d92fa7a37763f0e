/*
 * Turns an external sign-in credential into the next step of an authorization-code login. Two
 * particular credential values go straight to the web flow through openWeb. Facebook, Google and
 * Zing credentials are combined with app settings read from GgSignInSDKInfoManager into a
 * SocialSignInRequest and sent through SocialConnectApiService. The server's answer then triggers
 * exactly one callback: exchangeToken for a returned code, openWeb for a redirect URI, or onError
 * otherwise.
 */
package vn.com.quadeno.gg.ggsigninsdk.social

import vn.com.quadeno.gg.ggsigninsdk.AuthMethod
import vn.com.quadeno.gg.ggsigninsdk.GgSDKUtils
import vn.com.quadeno.gg.ggsigninsdk.internal.GgSignInSDKInfoManager
import vn.com.quadeno.gg.ggsigninsdk.login.LoginInfo
import vn.com.quadeno.gg.ggsigninsdk.social.api.SocialConnectApiService
import vn.com.quadeno.gg.ggsigninsdk.social.api.model.Authorization
import vn.com.quadeno.gg.ggsigninsdk.social.api.model.SocialSignIn
import vn.com.quadeno.gg.ggsigninsdk.social.api.model.SocialSignInRequest
import vn.com.quadeno.gg.ggsigninsdk.social.facebook.FacebookCredential
import vn.com.quadeno.gg.ggsigninsdk.social.google.GoogleCredential
import vn.com.quadeno.gg.ggsigninsdk.social.google.GoogleViaGGCredential
import vn.com.quadeno.gg.ggsigninsdk.social.zing.ZingCredential
import vn.com.quadeno.gg.ggsigninsdk.social.zing.ZingViaGGCredential

/**
 * Because it implements the function type, an instance can be passed anywhere an
 * (ExternalCredential) -> Unit callback is expected, and the three constructor lambdas are its
 * only outputs.
 */
internal class CredentialLoginHandler(
    private val openWeb: (info: LoginInfo) -> Unit,
    private val onError: (error: String, error_description: String) -> Unit,
    private val exchangeToken: (code: String) -> Unit
) : (ExternalCredential) -> Unit {

    override fun invoke(credential: ExternalCredential) {
        // These two are matched by equality rather than by type, and they skip the server request
        // entirely.
        if (credential == GoogleViaGGCredential) {
            openWeb(LoginInfo.Gg(AuthMethod.GOOGLE))
        } else if (credential == ZingViaGGCredential) {
            openWeb(LoginInfo.Gg(AuthMethod.ZING))
        } else {
            //social login
            var loginMethod = ""
            var accessToken = ""
            var refreshToken = ""
            var accountName = ""
            var password = ""
            when (credential) {
                is FacebookCredential -> {
                    loginMethod = "facebook"
                    accessToken = credential.accessToken
                    // A missing refresh token is sent as "" rather than null.
                    refreshToken = credential.refreshToken ?: ""
                }
                is GoogleCredential -> {
                    loginMethod = "google"
                    accessToken = credential.accessToken
                    refreshToken = credential.refreshToken ?: ""
                }
                is ZingCredential -> {
                    loginMethod = "zing"
                    accountName = credential.accountName
                    password = credential.password
                }
            }
            val client_id = GgSignInSDKInfoManager.appId
            val state = GgSignInSDKInfoManager.state ?: ""
            val code_challenge = GgSignInSDKInfoManager.codeChallenge ?: ""
            val scope = GgSDKUtils.getScopeWithSpaces(GgSignInSDKInfoManager.scope)
            val redirect_uri = GgSignInSDKInfoManager.redirectUrl
            val social_login_channel = GgSDKUtils.getSocialLoginChannelFlag(GgSignInSDKInfoManager.socialLoginChannels)
            val tracking_metadata = GgSignInSDKInfoManager.createTrackingMetadata()

            // The arguments are positional, so their order must match the Authorization
            // constructor. The fixed "S256" and "code" are the OAuth 2.0 PKCE challenge method and
            // response type that go with code_challenge.
            val authorization = Authorization(
                social_login_channel,
                client_id,
                code_challenge,
                "S256",
                tracking_metadata,
                redirect_uri,
                "code",
                scope,
                state
            )

            val socialInfo = SocialSignIn(
                accessToken,
                accountName,
                password,
                loginMethod,
                refreshToken
            )

            val socialRequest = SocialSignInRequest(
                authorization,
                socialInfo
            )

            // A new service instance is made per call, and transport failures go straight to
            // onError, which must therefore take the same two strings. A non-empty code wins over
            // a redirect: a response with code "abc" and a redirectUri only calls
            // exchangeToken("abc").
            SocialConnectApiService().signIn(
                GgSignInSDKInfoManager.basicTokenHeader,
                socialRequest,
                { resp ->
                    if (!resp.code.isNullOrEmpty()) {
                        // The check above already rules out null, so the fallback only satisfies
                        // the nullable type.
                        exchangeToken(resp.code ?: "")
                    } else {
                        if (!resp.redirectUri.isNullOrEmpty()) {
                            openWeb(LoginInfo.Social(resp.redirectUri ?: ""))
                        } else {
                            // Missing error fields become "", so onError always receives two
                            // strings.
                            onError(resp.error ?: "", resp.errorDescription ?: "")
                        }
                    }
                },
                onError
            )
        }
    }
}
