/*
 * Receives the outcome of an account deletion.
 */
package vn.com.quadeno.gg.ggsigninsdk

interface DeleteAccountListener {
    fun onSuccess()

    fun onError(errorCode: String, message: String)
}
