/*
 * Part of the Google Sign-In stand-in: the activity the sign-in intent opens. It signs in the
 * device's stand-in account for the requested client id at once and finishes with it as the
 * result (see GoogleSignInApi.getSignInResultFromIntent). Under Robolectric, run it from the
 * started intent (Robolectric.buildActivity(SignInHubActivity.class, intent).create()) and hand
 * its result back with ShadowActivity.receiveResult.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    static final String EXTRA_CLIENT_ID = "clientId";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_ACCOUNT = "account";
    static final String EXTRA_STATUS = "status";
    static final String EXTRA_MESSAGE = "message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = new Intent();
        try {
            GoogleSignInAccount account = StandInAccounts.signIn(this, request.getStringExtra(EXTRA_CLIENT_ID),
                    request.getBooleanExtra(EXTRA_EMAIL, false));
            setResult(RESULT_OK, result.putExtra(EXTRA_ACCOUNT, account.toJson()));
        } catch (IllegalStateException e) {
            // 8: INTERNAL_ERROR
            setResult(RESULT_CANCELED, result.putExtra(EXTRA_STATUS, 8).putExtra(EXTRA_MESSAGE, e.getMessage()));
        }
        finish();
    }
}
