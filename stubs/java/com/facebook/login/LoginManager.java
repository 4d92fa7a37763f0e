/*
 * Stand-in for the Facebook SDK's LoginManager (sign-in service). A login signs in the app's
 * stand-in user (its id derived from the app id) with the requested permissions and a token good
 * for 60 days. The result returns through the activity's onActivityResult to the CallbackManager
 * the app registered, as the SDK's login activity would return it; there the token becomes
 * current and the callback gets it. Without FacebookSdk.sdkInitialize and an app id, the login
 * ends in onError.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.StandInGraph;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else {
                    AccessToken token = new AccessToken(data.getStringExtra("token"), data.getStringExtra("applicationId"),
                            data.getStringExtra("userId"), Arrays.asList(data.getStringArrayExtra("permissions")),
                            new Date(data.getLongExtra("expires", 0)));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
                return true;
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        ((CallbackManagerImpl) callbackManager).unregisterCallback(REQUEST_CODE);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        Intent data = new Intent();
        String appId = FacebookSdk.getApplicationId();
        if (appId == null || appId.isEmpty()) {
            data.putExtra("error", "The Facebook app id is not set: call FacebookSdk.sdkInitialize with com.facebook.sdk.ApplicationId in the manifest");
            CallbackManagerImpl.deliverResult(activity, REQUEST_CODE, Activity.RESULT_CANCELED, data);
            return;
        }
        String userId = StandInGraph.userIdForApp(appId);
        ArrayList<String> granted = new ArrayList<>(permissions == null ? new ArrayList<String>() : permissions);
        if (!granted.contains("public_profile")) {
            granted.add(0, "public_profile");
        }
        long issued = System.currentTimeMillis();
        data.putExtra("token", "EAA" + StandInGraph.digest("token", appId, userId, String.join(",", granted), String.valueOf(System.nanoTime())));
        data.putExtra("applicationId", appId);
        data.putExtra("userId", userId);
        data.putExtra("permissions", granted.toArray(new String[0]));
        data.putExtra("expires", issued + TimeUnit.DAYS.toMillis(60));
        CallbackManagerImpl.deliverResult(activity, REQUEST_CODE, Activity.RESULT_OK, data);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
