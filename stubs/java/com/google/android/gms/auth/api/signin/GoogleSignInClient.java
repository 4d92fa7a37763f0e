/*
 * Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth): signOut forgets the last
 * signed-in account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Task<Void> signOut() {
        StandInAccounts.signOut(context);
        return Tasks.forResult(null);
    }
}
