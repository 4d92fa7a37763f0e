/*
 * Stand-in for Play services' GoogleAuthUtil (play-services-auth; sign-in service): OAuth access
 * tokens for the account signed in with the Google Sign-In stand-in (a JWT, see StandInAccounts).
 * Any other account name has no token. Tokens are made fresh on each call and none is cached, so
 * clearing one drops nothing.
 */
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.StandInAccounts;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        String token = StandInAccounts.accessToken(context, accountName, scope);
        if (token == null) {
            throw new GoogleAuthException("BadUsername: no signed-in account " + accountName);
        }
        return token;
    }

    public static void clearToken(Context context, String token) throws IOException, GoogleAuthException {
        if (token == null || token.isEmpty()) {
            throw new GoogleAuthException("No token to clear");
        }
    }
}
