/*
 * The servers of the selected environment (production unless the configuration asks for the
 * sandbox; one about page for both), the GG app's package, and debug mode.
 */
package vn.com.quadeno.gg.ggsigninsdk.internal

import vn.com.quadeno.gg.ggsigninsdk.GgEnvironment

object InternalConfiguration {
    const val ggAppId = "vn.com.quadeno.gg"

    var isDebug = false

    var oauthDomain = ""
        private set
    var openApiDomain = ""
        private set
    const val aboutPageDomain = "https://about.example"

    init {
        setEnvironment(GgEnvironment.PRODUCTION)
    }

    fun setEnvironment(environment: GgEnvironment) {
        val prefix = if (environment == GgEnvironment.SANDBOX) "sandbox-" else ""
        oauthDomain = "https://${prefix}gg-oauth.example"
        openApiDomain = "https://${prefix}gg-openapi.example"
    }
}
