/*
 * Stateless helpers for an OAuth-style sign-in flow. They create a PKCE verifier and its
 * challenge, random state and IDs, and read code, error and state parameters from a redirect Uri.
 * They also join scopes, fold login channels into a bit flag, compute the app's signing hash key
 * and format Retrofit responses for logs. The methods share no state; getCodeChallenge expects a
 * string produced by generateCodeVerifier.
 */
package vn.com.quadeno.gg.ggsigninsdk

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import android.util.Base64

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.UUID

import retrofit2.Response

import vn.com.quadeno.gg.ggsigninsdk.api.model.SocialLoginChannel

@SuppressLint("PackageManagerGetSignatures")
object GgSDKUtils {
    fun generateCodeVerifier(): String {
        // 64 random bytes encode to 86 URL-safe Base64 characters with no padding, since 64 * 8 /
        // 6 rounds up to 86.
        val bytes = ByteArray(64)
        SecureRandom().nextBytes(bytes)
        return Base64.encodeToString(bytes, Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE)
    }

    fun getCodeChallenge(codeVerifier: String): String {
        // The verifier is plain URL-safe ASCII, so the default UTF-8 conversion yields one byte
        // per character.
        val bytes = codeVerifier.toByteArray()
        val md = MessageDigest.getInstance("SHA-256")
        md.update(bytes, 0, bytes.size)
        val digest = md.digest()

        // The 32-byte SHA-256 digest encodes to 43 unpadded URL-safe characters.
        return Base64.encodeToString(digest, Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE)
    }

    fun generateState(): String {
        // 130 random bits written in base 32 give at most 26 characters (130 / 5). The string is
        // shorter when the top bits are zero.
        return BigInteger(130, SecureRandom()).toString(32)
    }

    fun generateDeviceId(): String = UUID.randomUUID().toString()

    fun getOauthCode(uri: Uri?): String? {
        // Each of these Uri readers returns null when the uri is null or the parameter is absent.
        return uri?.getQueryParameter("code")
    }

    fun getErrorCode(uri: Uri?): String? {
        return uri?.getQueryParameter("error")
    }

    fun getErrorMessage(uri: Uri?): String? {
        return uri?.getQueryParameter("error_description")
    }

    fun getState(uri: Uri?): String? {
        return uri?.getQueryParameter("state")
    }

    fun getScope(scope: Array<String>): String {
        // For example, ["email", "profile"] becomes "email,profile", and an empty array gives "".
        return scope.joinToString(",") { it }
    }

    fun getScopeWithSpaces(scope: Array<out String>): String {
        return scope.joinToString(" ") { it }
    }

    fun generateTrackingSessionId(): String {
        return UUID.randomUUID().toString()
    }

    fun getSocialLoginChannelFlag(channels: Array<SocialLoginChannel>): Int {
        // ORs every channel value into one mask, so channels with values 1 and 4 give 5. An empty
        // array gives 0, and a repeated channel changes nothing.
        return channels.fold(0) { flag, channel -> flag or channel.value }
    }

    fun getApplicationHashKey(ctx: Context): String {
        try {
            val packageInfo: PackageInfo
            val packageManager = ctx.packageManager

            // From API 28, signers come from signingInfo. Older versions read the legacy
            // signatures field.
            val signatures: Array<Signature> =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo = packageManager.getPackageInfo(
                        ctx.packageName,
                        PackageManager.GET_SIGNING_CERTIFICATES
                    )

                    packageInfo.signingInfo!!.apkContentsSigners
                } else {
                    packageInfo = packageManager.getPackageInfo(
                        ctx.packageName,
                        PackageManager.GET_SIGNATURES
                    )

                    packageInfo.signatures!!
                }

            for (signature in signatures) {
                // "SHA" gives a 20-byte SHA-1 digest. Base64.DEFAULT appends a newline, which trim
                // removes, and the first non-empty key is returned.
                val md: MessageDigest = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())

                val hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim()

                if (hashKey.isNotEmpty()) {
                    return hashKey
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {

        } catch (e: NoSuchAlgorithmException) {
        }

        // Reached when there are no signers or when the package or algorithm lookup throws.
        return ""
    }

    fun createLogResponse(response: Response<*>): String {
        var responseText = ""
        try {
            // Elvis binds tighter than >, so an unknown length (-1) or a missing body leaves the
            // text empty. peekBody reads up to 300 bytes without consuming the body.
            responseText = if (response.raw().body()?.contentLength() ?: 0 > 0) {
                response.raw().peekBody(300).string()
            } else ""

            response.raw().networkResponse()?.let { responseText = it.toString() }

            // A prior response overrides the network response, which overrides the peeked body.
            // The text is then cut to 300 characters.
            response.raw().priorResponse()?.let { responseText = it.toString() }

            responseText = responseText.take(300)
        } catch (e: Throwable) {
            //ignore
        }

        return "${response.raw().request()}, Response:${responseText}"
    }
}
