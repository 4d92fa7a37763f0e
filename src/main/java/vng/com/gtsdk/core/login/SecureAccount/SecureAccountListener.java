/*
 * Outcome of SecureAccount.linkAccount: linked, or left unlinked.
 */
package vng.com.gtsdk.core.login.SecureAccount;

public interface SecureAccountListener {
    void onSuccess();

    void onCancel();
}
