/*
 * Turns a LoginInfo into the way the sign-in flow is launched: an explicit Intent aimed at the Gg
 * app for in-app login, or a browser URL. Both forms carry the same OAuth authorization-code
 * request with a PKCE S256 challenge, read from the shared GgSignInSDKInfoManager state, so that
 * state must be set before either builder is called. Browser URLs always end with a tracking evtm
 * parameter appended last.
 */
package vn.com.quadeno.gg.ggsigninsdk.login

import android.content.Intent
import android.net.Uri

import vn.com.quadeno.gg.ggsigninsdk.AuthMethod
import vn.com.quadeno.gg.ggsigninsdk.GgSDKUtils
import vn.com.quadeno.gg.ggsigninsdk.internal.GgSignInSDKInfoManager
import vn.com.quadeno.gg.ggsigninsdk.internal.InternalConfiguration

internal object NavigationBuilder {
    /**
     * Returns null for every LoginInfo other than Gg, so Social and PlayNow logins only have the
     * browser form.
     */
    fun buildInAppIntent(loginInfo: LoginInfo): Intent? {
        if (loginInfo is LoginInfo.Gg) {
            // setPackage limits resolution to the ggAppId package. Unlike the browser URL,
            // auth_method and lang are always sent here, even for AuthMethod.GG or an empty
            // language.
            return Intent("vn.com.quadeno.gg.intent.action.OAUTH_LOGIN")
                .setPackage(InternalConfiguration.ggAppId)
                .putExtra("client_id", GgSignInSDKInfoManager.appId)
                .putExtra("redirect_uri", GgSignInSDKInfoManager.redirectUrl)
                .putExtra("scope", this.getScope())
                .putExtra("code_challenge", GgSignInSDKInfoManager.codeChallenge)
                .putExtra("code_challenge_method", "S256")
                .putExtra("state", GgSignInSDKInfoManager.state)
                .putExtra("response_type", "code")
                .putExtra("evtm", GgSignInSDKInfoManager.createTrackingMetadata())
                .putExtra("auth_method", loginInfo.authMethod.methodName)
                .putExtra("lang", GgSignInSDKInfoManager.language)
                .putExtra(
                    "allowed_auth_method",
                    GgSDKUtils.getSocialLoginChannelFlag(GgSignInSDKInfoManager.socialLoginChannels)
                )
        }

        return null
    }

    fun buildBrowserUrlLogin(loginInfo: LoginInfo): String {
        // The when needs no else branch because its three branches cover every subtype of
        // LoginInfo. Social and PlayNow use their own prebuilt URL unchanged.
        val url = when (loginInfo) {
            is LoginInfo.Gg -> this.buildGgLoginUrl(loginInfo)
            is LoginInfo.Social -> loginInfo.url
            is LoginInfo.PlayNow -> loginInfo.url
        }

        return url.appendMetadata()
    }

    private fun String.appendMetadata(): String {
        // Uri.Builder percent-encodes the value and adds it after any query parameters the URL
        // already has.
        return Uri.parse(this).buildUpon()
            .appendQueryParameter(
                "evtm",
                GgSignInSDKInfoManager.createTrackingMetadata()
            ).build().toString()
    }

    fun buildGgLoginUrl(loginInfo: LoginInfo.Gg): String {
        val scope = this.getScope()
        val uriBuilder = Uri.parse("${InternalConfiguration.oauthDomain}/oauth/v1/authorize?")
            .buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", GgSignInSDKInfoManager.appId)
            .appendQueryParameter("redirect_uri", GgSignInSDKInfoManager.redirectUrl)
            .appendQueryParameter("scope", scope)
            .appendQueryParameter("state", GgSignInSDKInfoManager.state)
            .appendQueryParameter("code_challenge", GgSignInSDKInfoManager.codeChallenge)
            .appendQueryParameter("code_challenge_method", "S256")
            .appendQueryParameter(
                "allowed_auth_method",
                GgSDKUtils.getSocialLoginChannelFlag(GgSignInSDKInfoManager.socialLoginChannels).toString()
            )

        // auth_method is sent only for methods other than AuthMethod.GG.
        if (loginInfo.authMethod != AuthMethod.GG) {
            uriBuilder.appendQueryParameter("auth_method", loginInfo.authMethod.methodName)
        }

        if (GgSignInSDKInfoManager.language.isNotEmpty()) {
            uriBuilder.appendQueryParameter("lang", GgSignInSDKInfoManager.language)
        }

        return uriBuilder.build().toString()
    }

    private fun getScope(): String {
        return GgSDKUtils.getScopeWithSpaces(GgSignInSDKInfoManager.scope)
    }
}
