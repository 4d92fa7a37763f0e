/*
 * Base of the social kits GTSDK.json lists (built by GTSDK by class name with an
 * (Application, JSONObject) constructor); GTSocialManager tells the active ones of activity
 * results, start, stop and logout.
 */
package vng.com.gtsdk.core.social;

import android.content.Intent;

import java.util.HashMap;

import vng.com.gtsdk.core.helper.Utils;

public abstract class SocialModule {
    public String name;
    public String socialAppID;

    public abstract void login(SocialListener<HashMap<String, Object>> listener);

    public abstract void logout();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Reports that the game's GTSDK.json has no module of this kind.
     */
    public static void doNotSupportModule(Class<?> moduleClass) {
        Utils.throwException(new Exception("Module " + moduleClass.getSimpleName() + " is not set up in GTSDK.json"));
    }
}
