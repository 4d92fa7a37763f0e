/*
 * Stand-in for Google Sign-In's GoogleSignIn (play-services-auth; sign-in service).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        // The options are dropped here; the real client keeps them.
        return new GoogleSignInClient(context);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return StandInAccounts.last(context);
    }
}
