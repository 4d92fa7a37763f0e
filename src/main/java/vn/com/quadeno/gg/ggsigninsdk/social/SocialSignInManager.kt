/*
 * Runs a social provider login and reports the outcome to whichever SocialSignInListener sits in
 * resultListener; only Facebook is handled. signIn registers a fresh Facebook CallbackManager and
 * starts LoginManager's login. The hosting activity must then pass its onActivityResult here so
 * the callback manager can deliver the result. unregister must follow, because the callback and
 * listeners are kept in this singleton.
 */
package vn.com.quadeno.gg.ggsigninsdk.social

import android.app.Activity
import android.content.Intent

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

import java.util.Date

object SocialSignInManager {

    private val rcSignIn = 9001
    private var fbCallbackManager: CallbackManager? = null
    private var ggSignInResultListener : SocialSignInListener? = null

    var resultListener : SocialSignInListener? = null

    fun signIn(activity: Activity, info : SocialSignInInfo) {
        // forwards the social result to the current result listener
        val innerListener = object : SocialSignInListener {
            override fun onSuccess(token: String, expiresIn: Long) {
                resultListener?.onSuccess(token, expiresIn)
            }

            override fun onCancel() {
                resultListener?.onCancel()
            }

            override fun onError(message: String) {
                resultListener?.onError(message)
            }
        }
        // Only the Facebook variant starts anything. Other SocialSignInInfo values return without
        // a login and without any listener call.
        when (info) {
            is SocialSignInInfo.Facebook -> {
                signInFb(activity, info.permissions, innerListener)
            }
        }
    }

    private fun signInFb(activity: Activity, permissions: List<String>, listener: SocialSignInListener) {
        fbCallbackManager = CallbackManager.Factory.create()

        LoginManager.getInstance().registerCallback(fbCallbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    // The expiry time minus the current time gives milliseconds, and integer
                    // division turns this into whole seconds. For example, 3,600,500 ms becomes
                    // 3600. An expiry already in the past gives a negative value.
                    val expiresIn = ((result.accessToken.expires.time - Date().time) / 1000)
                    listener.onSuccess(result.accessToken.token, expiresIn)
                }

                override fun onCancel() {
                    listener.onCancel()
                }

                override fun onError(error: FacebookException) {
                    listener.onError(error.message ?: "")
                }
            })

        LoginManager.getInstance().logIn(activity, permissions)
    }

    /**
     * Returns true only when a callback manager exists and it consumed the result. It returns
     * false when none is registered.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) : Boolean {
        fbCallbackManager?.let {
            if (it.onActivityResult(requestCode, resultCode, data)) {
                return true
            }
        }
        return false
    }

    fun signOut() {
        LoginManager.getInstance().logOut()
    }

    /**
     * Calling this twice is harmless: the callback is unregistered only while a manager is held.
     * The listeners are cleared in either case, so a later result reaches no one.
     */
    fun unregister() {
        fbCallbackManager?.let {
            LoginManager.getInstance().unregisterCallback(it)
            fbCallbackManager = null
        }
        ggSignInResultListener = null
        resultListener = null
    }

}
