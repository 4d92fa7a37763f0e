/*
 * Told when the user is logged out.
 */
package com.meltevia.integrate.callback;

public interface LogoutCallBack {
    void logoutSuccess();
}
