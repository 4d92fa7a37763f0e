/*
 * The SDK's entry point. initialize reads the app's credentials and sets up analytics; the
 * authenticate forms run an authorization-code login with PKCE and exchange the code for tokens:
 * through the GG login page (GG app, Custom Tab or WebView), the guest ("play now") page, or a
 * social provider's credential sent to the GG server, which answers with a code or a page to
 * continue on. Tokens are kept by GgSignInSDKInfoManager before the listener hears of them.
 */
package vn.com.quadeno.gg.ggsigninsdk

import android.content.Context
import android.net.Uri

import vn.com.quadeno.gg.ggsigninsdk.api.auth.GgAuthApiService
import vn.com.quadeno.gg.ggsigninsdk.api.model.SocialLoginChannel
import vn.com.quadeno.gg.ggsigninsdk.api.open.GgOpenApiService
import vn.com.quadeno.gg.ggsigninsdk.api.open.listener.GetProfileListener
import vn.com.quadeno.gg.ggsigninsdk.error.GgError
import vn.com.quadeno.gg.ggsigninsdk.error.GgSdkNotInitializedException
import vn.com.quadeno.gg.ggsigninsdk.internal.GetTokenByAuthCodeListener
import vn.com.quadeno.gg.ggsigninsdk.internal.GgAuthApiServiceInitializer
import vn.com.quadeno.gg.ggsigninsdk.internal.GgOpenApiServiceInitializer
import vn.com.quadeno.gg.ggsigninsdk.internal.GgSignInSDKInfoManager
import vn.com.quadeno.gg.ggsigninsdk.internal.InternalConfiguration
import vn.com.quadeno.gg.ggsigninsdk.login.LoginInfo
import vn.com.quadeno.gg.ggsigninsdk.login.LoginMethodHandler
import vn.com.quadeno.gg.ggsigninsdk.login.OpenOAuthLoginListener
import vn.com.quadeno.gg.ggsigninsdk.qos.QosLogger
import vn.com.quadeno.gg.ggsigninsdk.social.AuthProvider
import vn.com.quadeno.gg.ggsigninsdk.social.CredentialLoginHandler
import vn.com.quadeno.gg.ggsigninsdk.social.SocialSignInManager

object GgSignInSDK {
    private var initError: GgError? = null

    private val ggAuthApiService: GgAuthApiService by lazy(GgAuthApiServiceInitializer)
    private val ggOpenApiService: GgOpenApiService by lazy(GgOpenApiServiceInitializer)

    /**
     * The reason the SDK can't be used: initialize failed or hasn't run. Null when it is ready.
     */
    val SDKInitError: GgError?
        get() = initError ?: if (GgSignInSDKInfoManager.isUninitialized()) {
            GgError("sdk_not_initialized", "GgSignInSDK is not initialized")
        } else null

    fun initialize(context: Context) {
        initError = try {
            GgSignInSDKInfoManager.init(context)
            null
        } catch (e: Throwable) {
            QosLogger.logEvent("init_failed", e.message)
            GgError("sdk_init_failed", e.message ?: "")
        }
    }

    fun setConfiguration(configuration: GgConfiguration) {
        InternalConfiguration.setEnvironment(
            if (configuration.sandbox) GgEnvironment.SANDBOX else GgEnvironment.PRODUCTION
        )
        InternalConfiguration.isDebug = configuration.debug
    }

    fun setLanguage(language: String) {
        GgSignInSDKInfoManager.language = language
    }

    fun setSupportedSocialLoginChannels(channels: Array<SocialLoginChannel>) {
        GgSignInSDKInfoManager.socialLoginChannels = channels
    }

    /**
     * Logs in with a social provider: its credential is exchanged on the GG server.
     */
    fun authenticate(
        provider: AuthProvider,
        scope: Array<out String>,
        configuration: ProviderAuthConfiguration,
        listener: OAuthCompleteListener
    ) {
        val context = prepareLogin(scope, configuration, listener) ?: return
        provider.createHandler(context).handle(
            CredentialLoginHandler(
                { openLogin(context, it, listener) },
                listener::onError,
                { exchangeToken(it, listener) }
            ),
            listener::onError
        )
    }

    /**
     * Logs in on the GG login page, opened with configuration.authMethod.
     */
    fun authenticate(scope: Array<out String>, configuration: GGAuthConfiguration, listener: OAuthCompleteListener) {
        val context = prepareLogin(scope, configuration, listener) ?: return
        openLogin(context, LoginInfo.Gg(configuration.authMethod), listener)
    }

    /**
     * Logs in as the guest account of this device, on the play-now page.
     */
    fun authenticate(scope: Array<out String>, configuration: GuestAuthConfiguration, listener: OAuthCompleteListener) {
        val context = prepareLogin(scope, configuration, listener) ?: return
        openLogin(context, LoginInfo.PlayNow(buildPlayNowUrl()), listener)
    }

    /**
     * Fetches the profile of the user the token belongs to.
     */
    fun getProfile(tokenType: String, accessToken: String, listener: GetProfileListener) {
        SDKInitError?.let {
            listener.onError(it.code, it.message)
            return
        }
        ggOpenApiService.getProfile("$tokenType $accessToken", listener)
    }

    /**
     * Forgets the stored tokens and the Facebook session.
     */
    fun logout() {
        if (GgSignInSDKInfoManager.isUninitialized()) {
            throw GgSdkNotInitializedException()
        }
        GgSignInSDKInfoManager.clearAuthInfo()
        // the Facebook SDK may be missing at runtime
        try {
            SocialSignInManager.signOut()
        } catch (thw: Throwable) {
            QosLogger.logEvent("facebook_logout_failed", thw.message)
        }
    }

    private fun prepareLogin(
        scope: Array<out String>,
        configuration: AuthConfiguration,
        listener: OAuthCompleteListener
    ): Context? {
        SDKInitError?.let {
            listener.onError(it.code, it.message)
            return null
        }
        GgSignInSDKInfoManager.generateLoginInfo(configuration, scope)
        return GgSignInSDKInfoManager.applicationContext
    }

    private fun openLogin(context: Context, loginInfo: LoginInfo, listener: OAuthCompleteListener) {
        LoginMethodHandler.openLogin(context, loginInfo, object : OpenOAuthLoginListener {
            override fun onSuccess(authorizationCode: String) {
                exchangeToken(authorizationCode, listener)
            }

            override fun onError(errorCode: String, message: String) {
                listener.onError(errorCode, message)
            }
        })
    }

    private fun exchangeToken(code: String, listener: OAuthCompleteListener) {
        ggAuthApiService.getAccessToken(
            GgSignInSDKInfoManager.appId,
            GgSignInSDKInfoManager.basicTokenHeader,
            GgSignInSDKInfoManager.redirectUrl,
            GgSignInSDKInfoManager.codeVerifier ?: "",
            code,
            "authorization_code",
            GetTokenByAuthCodeListener(listener)
        )
    }

    private fun buildPlayNowUrl(): String {
        return Uri.parse("${InternalConfiguration.oauthDomain}/oauth/v1/playnow").buildUpon()
            .appendQueryParameter("response_type", GgSignInSDKInfoManager.oauthResponseType)
            .appendQueryParameter("client_id", GgSignInSDKInfoManager.appId)
            .appendQueryParameter("redirect_uri", GgSignInSDKInfoManager.redirectUrl)
            .appendQueryParameter("scope", GgSDKUtils.getScopeWithSpaces(GgSignInSDKInfoManager.scope))
            .appendQueryParameter("state", GgSignInSDKInfoManager.state)
            .appendQueryParameter("code_challenge", GgSignInSDKInfoManager.codeChallenge)
            .appendQueryParameter("code_challenge_method", GgSignInSDKInfoManager.codeChallengeMethod)
            .appendQueryParameter("device_id", GgSignInSDKInfoManager.deviceId)
            .build().toString()
    }
}
