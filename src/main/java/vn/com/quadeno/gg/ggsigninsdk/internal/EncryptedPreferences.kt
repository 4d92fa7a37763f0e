/*
 * Stores strings and longs in a preference file encrypted with AES-256 under the keystore master
 * key, and falls back to a plain private file when encryption can't be set up. Construction tries
 * the encrypted store, wipes the file and tries once more on failure, and falls back only after
 * that. Every write is committed synchronously.
 */
package vn.com.quadeno.gg.ggsigninsdk.internal

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import vn.com.quadeno.gg.ggsigninsdk.qos.QosLogger

class EncryptedPreferences(context: Context) {
    /**
     * The outer catch also covers a failure of the second attempt; the fallback opens the same
     * file name, PREFERENCES_NAME, so it starts from the wiped file.
     */
    private val encryptedSharedPreferences: SharedPreferences = try {
        try {
            createEncryptedSharedPreferences(context)
        } catch (e: Exception) {
            // deleteSharedPreferences exists only from API 24, so older versions clear the
            // contents instead, leaving an empty file behind.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.deleteSharedPreferences(PREFERENCES_NAME)
            } else {
                val sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                sp.edit().clear().commit()
            }
            createEncryptedSharedPreferences(context)
        }
    } catch (exception: Throwable) {
        QosLogger.logEvent("encrypt failed", exception.message)
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    private fun createEncryptedSharedPreferences(context: Context): SharedPreferences =
        EncryptedSharedPreferences.create(
            PREFERENCES_NAME, MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )

    /**
     * commit blocks until the write finishes, so a value is stored before set returns, at the cost
     * of disk work on the calling thread.
     */
    fun set(key: String, value: String?) {
        encryptedSharedPreferences.edit().putString(key, value).commit()
    }

    fun set(key: String, value: Long) {
        encryptedSharedPreferences.edit().putLong(key, value).commit()
    }

    fun get(key: String, defaultValue: String?): String? =
        encryptedSharedPreferences.getString(key, defaultValue)

    fun get(key: String, defaultValue: Long): Long =
        encryptedSharedPreferences.getLong(key, defaultValue)

    fun remove(key: String) {
        encryptedSharedPreferences.edit().remove(key).commit()
    }

    fun clear() {
        encryptedSharedPreferences.edit().clear().commit()
    }

    companion object {
        private const val PREFERENCES_NAME = "GG_OAUTH_LOGIN_PREF"
    }
}
