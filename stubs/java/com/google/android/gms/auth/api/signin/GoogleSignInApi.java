/*
 * Stand-in for Google Sign-In's GoogleSignInApi (play-services-auth; sign-in service): the sign-in
 * intent (opening SignInHubActivity), reading its result, and silent sign-in, which answers for
 * the last signed-in account with a fresh ID token, or SIGN_IN_REQUIRED when there is none.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = options(client);
        // Only the ID-token client id and the email flag reach the activity, so a server auth code
        // requested through the options never comes back, unlike in the real sign-in.
        return new Intent(client.getContext(), SignInHubActivity.class)
                .putExtra(SignInHubActivity.EXTRA_CLIENT_ID, options.idTokenClientId)
                .putExtra(SignInHubActivity.EXTRA_EMAIL, options.email);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String json = data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT);
        GoogleSignInAccount account = json == null ? null : GoogleSignInAccount.fromJson(json);
        if (account != null) {
            return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
        }
        return new GoogleSignInResult(null, new Status(data.getIntExtra(SignInHubActivity.EXTRA_STATUS, SIGN_IN_CANCELLED),
                data.getStringExtra(SignInHubActivity.EXTRA_MESSAGE)));
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInOptions options = options(client);
        GoogleSignInResult result;
        if (StandInAccounts.last(client.getContext()) == null) {
            result = new GoogleSignInResult(null, new Status(SIGN_IN_REQUIRED, "No account is signed in"));
        } else {
            result = new GoogleSignInResult(StandInAccounts.signIn(client.getContext(), options.idTokenClientId, options.email),
                    Status.RESULT_SUCCESS);
        }
        return new OptionalPendingResult<>(result);
    }

    private static GoogleSignInOptions options(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        return options != null ? options : GoogleSignInOptions.DEFAULT_SIGN_IN;
    }
}
