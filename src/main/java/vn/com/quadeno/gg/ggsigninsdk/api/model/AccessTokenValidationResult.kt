/*
 * Holds IntrospectBody's three fields as non-null values.
 */
package vn.com.quadeno.gg.ggsigninsdk.api.model

data class AccessTokenValidationResult(val active: Boolean, val expiresAt: Long, val inactiveReason: String)
