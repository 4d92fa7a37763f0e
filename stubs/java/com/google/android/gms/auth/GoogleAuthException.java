/*
 * Stand-in for Play services' GoogleAuthException (play-services-auth): a token can't be had.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
