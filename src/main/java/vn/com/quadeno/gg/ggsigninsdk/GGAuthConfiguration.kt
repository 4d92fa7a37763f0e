/*
 * Login through the GG account page (GG app, Custom Tab or WebView); authMethod picks the method
 * the page opens with.
 */
package vn.com.quadeno.gg.ggsigninsdk

class GGAuthConfiguration : AuthConfiguration() {
    var authMethod: AuthMethod = AuthMethod.GG
}
