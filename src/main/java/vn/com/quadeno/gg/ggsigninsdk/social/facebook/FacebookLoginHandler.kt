/*
 * Produces a Facebook credential for sign-in: a preset one is returned at once, otherwise the
 * Facebook SDK is probed and an adapter activity runs interactive login. Its result arrives
 * through a listener set on SocialSignInManager and maps to onSuccess with a new credential, or
 * onError with cancel or login_failed.
 */
package vn.com.quadeno.gg.ggsigninsdk.social.facebook

import android.content.Context
import android.content.Intent

import com.facebook.login.LoginManager

import vn.com.quadeno.gg.ggsigninsdk.qos.QosLogger
import vn.com.quadeno.gg.ggsigninsdk.social.ExternalCredential
import vn.com.quadeno.gg.ggsigninsdk.social.SocialLoginAdapterActivity
import vn.com.quadeno.gg.ggsigninsdk.social.SocialLoginHandler
import vn.com.quadeno.gg.ggsigninsdk.social.SocialSignInInfo
import vn.com.quadeno.gg.ggsigninsdk.social.SocialSignInListener
import vn.com.quadeno.gg.ggsigninsdk.social.SocialSignInManager

// handle check null init LoginManager
class FacebookLoginHandler(private val context: Context,
    private val permissions: List<String>,
    private val credential: FacebookCredential?
) : SocialLoginHandler {

  override fun handle(
      onSuccess: (ExternalCredential) -> Unit,
      onError: (code: String, message: String) -> Unit
  ) {

    // A preset credential skips both the SDK check and the login screen.
    if (credential != null) {
      onSuccess(credential)
      return
    }

    // Failing to get LoginManager ends as dependency_error before any listener or activity is set
    // up.
    val err = tryInitFacebookLoginSDK()
    if (err != null) {
      onError("dependency_error", err.message ?: "")
      return
    }

    // Set before the activity starts; the expiresIn it receives is dropped.
    SocialSignInManager.resultListener = (object : SocialSignInListener {
      override fun onSuccess(accessToken: String, expiresIn: Long) {
        onSuccess(FacebookCredential(accessToken))
      }

      override fun onCancel() {
        onError("cancel", "Login Facebook Canceled")
      }

      override fun onError(message: String) {
        QosLogger.logEvent("login_failed", "Facebook login failed, $message")
        onError("login_failed", message)
      }
    })

    // The flag is required when context is not an Activity, since Android needs a new task to
    // start an activity from other contexts.
    val intent = SocialLoginAdapterActivity.newIntent(context, SocialSignInInfo.Facebook(permissions))
        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
  }

  private fun tryInitFacebookLoginSDK(): Throwable? {
    return try {
      // Any Throwable is caught, Errors included, so a failure to obtain the instance is returned
      // instead of thrown.
      LoginManager.getInstance()
      null
    } catch (throwable: Throwable) {
      throwable
    }
  }
}
