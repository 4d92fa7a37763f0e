/*
 * Guest ("play now") login, bound to this device's id.
 */
package vn.com.quadeno.gg.ggsigninsdk

class GuestAuthConfiguration : AuthConfiguration()
