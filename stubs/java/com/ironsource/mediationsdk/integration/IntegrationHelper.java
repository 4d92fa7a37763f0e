/*
 * Stand-in for the IronSource SDK's IntegrationHelper: checks what the stand-in can check (an app
 * key given to init, a rewarded-video listener set) and logs the verdict.
 */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        String problems = IronSource.integrationProblems();
        Log.i("IntegrationHelper", problems.isEmpty() ? "IronSource stand-in - VERIFIED" : "IronSource stand-in - NOT VERIFIED: " + problems);
    }
}
