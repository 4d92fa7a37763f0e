/*
 * The SDK's persistent values (tokens, expiry, device and client ids) in EncryptedPreferences.
 */
package vn.com.quadeno.gg.ggsigninsdk.internal

import android.content.Context

/**
 * Each property goes to EncryptedPreferences on every access, so nothing is cached in this object.
 */
internal class GgStorage(context: Context) {
    private val preferences = EncryptedPreferences(context)

    /**
     * Getters default to null, so an unset value reads as absent.
     */
    var accessToken: String?
        get() = preferences.get(ACCESS_TOKEN, null)
        set(value) = preferences.set(ACCESS_TOKEN, value)

    var tokenType: String?
        get() = preferences.get(TOKEN_TYPE, null)
        set(value) = preferences.set(TOKEN_TYPE, value)

    var refreshToken: String?
        get() = preferences.get(REFRESH_TOKEN, null)
        set(value) = preferences.set(REFRESH_TOKEN, value)

    /**
     * Reads -1 when nothing is stored, for example after clearAuthInfo removes the key.
     */
    var expiredTime: Long
        get() = preferences.get(EXPIRED_TIME, -1L)
        set(value) = preferences.set(EXPIRED_TIME, value)

    var deviceId: String?
        get() = preferences.get(DEVICE_ID, null)
        set(value) = preferences.set(DEVICE_ID, value)

    var clientIdentity: String?
        get() = preferences.get(CLIENT_IDENTITY, null)
        set(value) = preferences.set(CLIENT_IDENTITY, value)

    /**
     * Removes only the four token keys; deviceId and clientIdentity are kept after the tokens are
     * cleared.
     */
    fun clearAuthInfo() {
        preferences.remove(ACCESS_TOKEN)
        preferences.remove(TOKEN_TYPE)
        preferences.remove(REFRESH_TOKEN)
        preferences.remove(EXPIRED_TIME)
    }

    /**
     * Key names in the preferences; renaming one leaves values already stored under the old name
     * unread.
     */
    companion object {
        private const val ACCESS_TOKEN = "access_token"
        private const val TOKEN_TYPE = "token_type"
        private const val REFRESH_TOKEN = "refresh_token"
        private const val EXPIRED_TIME = "expired_time"
        private const val DEVICE_ID = "device_id"
        private const val CLIENT_IDENTITY = "client_identity"
    }
}
