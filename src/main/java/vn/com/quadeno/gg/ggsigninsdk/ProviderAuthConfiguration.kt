/*
 * Login with a social provider's credential (AuthProvider) exchanged on the GG server.
 */
package vn.com.quadeno.gg.ggsigninsdk

class ProviderAuthConfiguration : AuthConfiguration()
