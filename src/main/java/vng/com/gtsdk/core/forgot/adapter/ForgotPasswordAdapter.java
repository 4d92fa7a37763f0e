/*
 * Sends the forgot-password request of one kind of account (email or guest) for
 * ForgotPasswordViewController.
 */
package vng.com.gtsdk.core.forgot.adapter;

public abstract class ForgotPasswordAdapter {
    public abstract void submit(String email);
}
