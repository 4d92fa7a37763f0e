/*
 * Handed to PocketUserAdapter.loginFail; the channel's adapter calls nothing on it.
 */
package com.meltevia.integrate.callback;

public interface LoginFailExCallback {
}
