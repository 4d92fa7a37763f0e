/*
 * Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth; sign-in service): the
 * signed-in account. It counts as expired from 5 minutes before its ID token's expiry, as the
 * real one does.
 */
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only id, email, display name and ID token; the SDK's account also has a photo URL, given
 * and family names, granted scopes and a server auth code.
 */
public final class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;
    private final long expirationTimeSecs;

    GoogleSignInAccount(String id, String email, String displayName, String idToken, long expirationTimeSecs) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
        this.expirationTimeSecs = expirationTimeSecs;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() / 1000 >= expirationTimeSecs - 300;
    }

    String toJson() {
        try {
            return new JSONObject().put("id", id).put("email", email).put("displayName", displayName)
                    .put("idToken", idToken).put("exp", expirationTimeSecs).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static GoogleSignInAccount fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return new GoogleSignInAccount(o.getString("id"), o.optString("email", null), o.getString("displayName"),
                    o.optString("idToken", null), o.getLong("exp"));
        } catch (JSONException e) {
            return null;
        }
    }
}
