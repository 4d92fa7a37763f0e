/*
 * Social login channels the login page may offer, each a bit of the allowed_auth_method flag.
 */
package vn.com.quadeno.gg.ggsigninsdk.api.model

enum class SocialLoginChannel(val value: Int) {
    FACEBOOK(1),
    GOOGLE(2),
    APPLE(4),
    ZING(8)
}
