/*
 * Thrown by calls that need GgSignInSDK.initialize to have run first.
 */
package vn.com.quadeno.gg.ggsigninsdk.error

class GgSdkNotInitializedException : RuntimeException("GgSignInSDK is not initialized")
