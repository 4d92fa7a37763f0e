/*
 * Pairs an error code with its message as one value.
 */
package vn.com.quadeno.gg.ggsigninsdk.error

data class GgError(val code: String, val message: String)
