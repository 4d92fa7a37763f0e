/*
 * Stand-in for the Facebook SDK's AccessToken (sign-in service): the token of the stand-in user
 * that LoginManager signs in. The current token is kept in the app's SharedPreferences, as the
 * real SDK keeps it, so a later start finds it again after FacebookSdk.sdkInitialize.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {
    private static final String PREFS = "com.facebook.AccessTokenManager.standin";
    private static final String KEY = "current";
    private static volatile AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String applicationId, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Only keeps the token in memory and in SharedPreferences. The Facebook SDK also broadcasts
     * the token change to trackers, which this stub never does.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
        Context context = FacebookSdk.getApplicationContext();
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (token == null) {
            editor.remove(KEY);
        } else {
            try {
                JSONObject json = new JSONObject()
                        .put("token", token.token)
                        .put("applicationId", token.applicationId)
                        .put("userId", token.userId)
                        .put("permissions", new JSONArray(token.permissions))
                        .put("expires", token.expires.getTime());
                editor.putString(KEY, json.toString());
            } catch (JSONException e) {
                editor.remove(KEY);
            }
        }
        editor.apply();
    }

    /** Loads the token saved by an earlier login, or none. */
    static void restore(Context context) {
        String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        AccessToken token = null;
        if (saved != null) {
            try {
                JSONObject json = new JSONObject(saved);
                JSONArray array = json.getJSONArray("permissions");
                Set<String> permissions = new LinkedHashSet<>();
                for (int i = 0; i < array.length(); i++) {
                    permissions.add(array.getString(i));
                }
                token = new AccessToken(json.getString("token"), json.getString("applicationId"),
                        json.getString("userId"), permissions, new Date(json.getLong("expires")));
            } catch (JSONException e) {
                token = null;
            }
        }
        current = token;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
