/*
 * Holds the sign-in SDK's process-wide state in one singleton. init copies the app identity from
 * the core manager, sets up analytics and QoS logging, and installs a header interceptor into the
 * shared HTTP client factory. Before each sign-in, generateLoginInfo creates a fresh PKCE
 * verifier, challenge and state. Token fields live in memory and fall back to GgStorage when
 * empty. init must run before anything reads ggStorage or applicationHashKey, because both are
 * computed once from applicationContext.
 */
package vn.com.quadeno.gg.ggsigninsdk.internal

import android.content.Context
import android.util.Base64
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import vn.com.quadeno.gg.ggsigninsdk.AuthConfiguration
import vn.com.quadeno.gg.ggsigninsdk.GgSDKUtils
import vn.com.quadeno.gg.ggsigninsdk.analytics.AnalyticClientInfo
import vn.com.quadeno.gg.ggsigninsdk.analytics.GgAnalytics
import vn.com.quadeno.gg.ggsigninsdk.api.model.SocialLoginChannel
import vn.com.quadeno.gg.ggsigninsdk.common.GgSDKCoreInfoManager
import vn.com.quadeno.gg.ggsigninsdk.common.HeaderInterceptor
import vn.com.quadeno.gg.ggsigninsdk.common.OkHttpClientFactory
import vn.com.quadeno.gg.ggsigninsdk.qos.QosClientInfo
import vn.com.quadeno.gg.ggsigninsdk.qos.QosLogger

internal object GgSignInSDKInfoManager {
    const val sdkVersion: String = "0.6.1"

    var applicationContext: Context? = null
        private set

    var appId: String = ""
        private set

    var clientToken: String = ""
        private set

    var codeVerifier: String? = null

    var codeChallenge: String? = null

    var state: String? = null

    var scope: Array<out String> = arrayOf()
        private set

    var redirectUrl: String = ""
        private set

    var storageEnabled: Boolean = false

    var analyticEnabled: Boolean = false

    /**
     * The setter forwards the new code to the live interceptor. Before init the interceptor is
     * null, so init copies this field into it instead.
     */
    var language: String = ""
        set(value) {
            field = value
            headerInterceptor?.languageCode = value
        }

    var socialLoginChannels: Array<SocialLoginChannel> = SocialLoginChannel.values()

    private var headerInterceptor: HeaderInterceptor? = null

    var initialized: Boolean = false
        private set

    /**
     * Evaluated once: if it is first read before init sets applicationContext, it stays null, and
     * every storage fallback and write below is skipped.
     */
    private val ggStorage: GgStorage? by lazy {
        applicationContext?.let {
            GgStorage(it)
        }
    }

    fun init(context: Context) {
        initialized = true
        GgSDKCoreInfoManager.init(context)
        analyticEnabled = initGgAnalytics(context)
        applicationContext = context.applicationContext
        appId = GgSDKCoreInfoManager.appId
        clientToken = GgSDKCoreInfoManager.clientToken
        redirectUrl = "gg-$appId://"
        // The callback reads sessionId only when the logger invokes it, so the lazy session id is
        // not created here.
        QosLogger.setSessionIdCallback { sessionId }
        QosLogger.setClientInfo(QosClientInfo(sdkVersion))

        headerInterceptor =
            HeaderInterceptor().apply {
                clientIdentity = GgSignInSDKInfoManager.clientIdentity
                languageCode = GgSignInSDKInfoManager.language
                clientVersion = GgSignInSDKInfoManager.clientVersion
            }
        OkHttpClientFactory.headerInterceptor = headerInterceptor
    }

    /**
     * Any Throwable from analytics setup is logged to QoS and turns analytics off by returning
     * false, so init continues without it.
     */
    private fun initGgAnalytics(context: Context): Boolean {
        try {
            GgAnalytics.initialize(context)
            GgAnalytics.setClientInfo(AnalyticClientInfo(clientVersion = clientVersion, sdkVersion = sdkVersion))
        } catch (e: Throwable) {
            QosLogger.logEvent("analytic_failed", e.message)
            return false
        }
        return true
    }

    val basicTokenHeader: String by lazy {
        createBasicTokenHeader()
    }

    fun generateLoginInfo(
        configuration: AuthConfiguration,
        scope: Array<out String>
    ) {
        this.storageEnabled = configuration.storeAccessToken
        // The challenge is derived from this verifier, so the verifier must be generated first. A
        // new pair and state are made on every call.
        this.codeVerifier = GgSDKUtils.generateCodeVerifier()
        this.codeChallenge = GgSDKUtils.getCodeChallenge(codeVerifier!!)
        this.state = GgSDKUtils.generateState()
        if (configuration.redirectUrl.isNotEmpty()) {
            this.redirectUrl = configuration.redirectUrl
        }
        this.scope = scope
    }

    val applicationHashKey: String? by lazy {
        applicationContext?.let {
            GgSDKUtils.getApplicationHashKey(it)
        }
    }

    val sessionId by lazy {
        createSessionId()
    }

    private fun createBasicTokenHeader() = GgSDKCoreInfoManager.getBasicTokenHeader()

    private fun createSessionId() = GgSDKUtils.generateTrackingSessionId()

    /**
     * Prefers the in-memory value and otherwise reads the stored one, so a token persisted in an
     * earlier run is still seen.
     */
    var accessToken: String? = null
        private set
        get() = field ?: ggStorage?.accessToken

    var tokenType: String? = null
        private set
        get() = field ?: ggStorage?.tokenType

    var refreshToken: String? = null
        private set
        get() = field ?: ggStorage?.refreshToken

    /**
     * -1 means unset: the getter falls back to storage and yields -1 when nothing is stored
     * either.
     */
    var expiredTime: Long = -1L
        private set
        get() = if (field != -1L) field else ggStorage?.expiredTime ?: -1L

    /**
     * The stored id wins. When storage has none, a new id is generated and written back so later
     * reads match.
     */
    var deviceId: String = ""
        private set
        get() {
            field = ggStorage?.deviceId ?: ""
            if (field.isEmpty()) {
                field = GgSDKUtils.generateDeviceId()
                ggStorage?.deviceId = field
            }
            return field
        }

    var clientIdentity: String = ""
        private set
        get() {
            field = ggStorage?.clientIdentity ?: ""
            if (field.isEmpty()) {
                field = GgSDKUtils.generateDeviceId()
                ggStorage?.clientIdentity = field
            }
            return field
        }

    fun saveAuthInfo(
        accessToken: String?,
        tokenType: String?,
        refreshToken: String?,
        expiresInSeconds: Long
    ) {
        // Converts a relative lifetime to an absolute epoch time, for example 3600 seconds at
        // 1,000,000 ms gives 4,600,000 ms.
        val expiredTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(expiresInSeconds)
        this.accessToken = accessToken
        this.tokenType = tokenType
        this.refreshToken = refreshToken
        this.expiredTime = expiredTime
        // Memory is always updated, but storage is written only when the configuration asked to
        // store tokens.
        if (storageEnabled) {
            ggStorage?.accessToken = accessToken
            ggStorage?.tokenType = tokenType
            ggStorage?.refreshToken = refreshToken
            ggStorage?.expiredTime = expiredTime
        }
    }

    fun clearAuthInfo() {
        this.accessToken = null
        this.tokenType = null
        this.refreshToken = null
        this.expiredTime = -1
        // Storage is cleared even when storageEnabled is false.
        ggStorage?.clearAuthInfo()
    }

    fun isUninitialized() = !initialized

    /**
     * Reports expiry only when a refresh token exists. Without one, this is false even past
     * expiredTime. With one and an unset expiredTime of -1, it counts as expired.
     */
    fun isTokenExpired() = !refreshToken.isNullOrEmpty() && System.currentTimeMillis() > expiredTime

    fun isAuthenticated() = !accessToken.isNullOrEmpty() && !isTokenExpired()

    /**
     * Should using in internal module only
     */
    internal fun getTrackingSessionId() =
        (if (analyticEnabled) GgAnalytics.getTrackingSessionId() else "").takeIf {
            // Uses the analytics session id only when analytics is enabled and returns a non-empty
            // id. Otherwise it falls back to the lazy sessionId.
            it.isNotEmpty()
        }
            ?: sessionId

    fun createTrackingMetadata(): String {
        val (sessionIdKey, clientIdKey) =
            if (analyticEnabled) {
                "tracking_session_id" to "client_id"
            } else {
                "tracking_session_id" to "client_id"
            }
        // Builds JSON with the tracking session id and the app id, then returns it as single-line
        // Base64 of its UTF-8 bytes.
        val metadata =
            JSONObject().apply {
                put(sessionIdKey, getTrackingSessionId())
                put(clientIdKey, appId)
            }
        return Base64.encodeToString(metadata.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }

    const val clientVersion = "1"

    /**
     * Fixed values for the authorization-code flow with PKCE, where S256 means the challenge is a
     * SHA-256 derivation of the verifier.
     */
    const val oauthResponseType = "code"
    const val codeChallengeMethod = "S256"
}
