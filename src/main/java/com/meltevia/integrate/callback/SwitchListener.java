/*
 * Told when the channel switches the account.
 */
package com.meltevia.integrate.callback;

public interface SwitchListener {
    void onSwitch(boolean isLoginAfterRestart);
}
