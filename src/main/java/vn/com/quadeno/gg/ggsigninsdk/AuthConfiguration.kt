/*
 * Settings shared by every login: whether the tokens are kept in storage, and a redirect URL that
 * replaces the default gg-<appId>:// when it is not empty.
 */
package vn.com.quadeno.gg.ggsigninsdk

abstract class AuthConfiguration {
    var storeAccessToken: Boolean = true

    var redirectUrl: String = ""
}
