/*
 * Part of the Google Sign-In stand-in (not an SDK class): the device's stand-in Google account
 * (derived from the app's package name), its tokens and the last signed-in account. Tokens are
 * JWTs signed HS256 with GTSDK_SIGNING_KEY (stubs/stub.env), so the stand-in server can check them
 * and read the account from them: the ID token's "aud" is the requested client id; the access
 * token carries "scope".
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StandInAccounts {
    private static final String PREFS = "com.google.android.gms.signin.standin";
    private static final String LAST = "last";
    static final long TOKEN_LIFETIME_SECS = 3600;

    private StandInAccounts() {
    }

    /** Signs in the device's account for the options: a fresh account with a new ID token, saved as the last one. */
    static GoogleSignInAccount signIn(Context context, String idTokenClientId, boolean withEmail) {
        String id = numericId(21, "google", context.getPackageName());
        String name = "Stand-in Google User " + id.substring(id.length() - 4);
        String email = "g" + id.substring(id.length() - 8) + "@gmail.example";
        long now = System.currentTimeMillis() / 1000;
        String idToken = null;
        if (idTokenClientId != null) {
            idToken = jwt(claims(id, email, name, now, "aud", idTokenClientId, "azp", idTokenClientId));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, withEmail ? email : null, name, idToken, now + TOKEN_LIFETIME_SECS);
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(LAST, account.toJson()).apply();
        return account;
    }

    static GoogleSignInAccount last(Context context) {
        String json = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(LAST, null);
        return json == null ? null : GoogleSignInAccount.fromJson(json);
    }

    static void signOut(Context context) {
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(LAST).apply();
    }

    /** An access token for the last signed-in account with this email; null when no such account is signed in. */
    public static String accessToken(Context context, String email, String scope) {
        GoogleSignInAccount account = last(context);
        if (account == null || email == null || !email.equals(account.getEmail())) {
            return null;
        }
        long now = System.currentTimeMillis() / 1000;
        return jwt(claims(account.getId(), email, account.getDisplayName(), now, "scope", scope));
    }

    /** The common claims, then the extra name/value pairs. */
    private static JSONObject claims(String id, String email, String name, long now, String... extra) {
        try {
            JSONObject claims = new JSONObject().put("iss", "https://accounts.google.example").put("sub", id).put("email", email)
                    .put("email_verified", true).put("name", name).put("iat", now).put("exp", now + TOKEN_LIFETIME_SECS);
            for (int i = 0; i + 1 < extra.length; i += 2) {
                claims.put(extra[i], extra[i + 1]);
            }
            return claims;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String jwt(JSONObject claims) {
        String key = System.getenv("GTSDK_SIGNING_KEY");
        if (key == null || key.isEmpty()) {
            throw new IllegalStateException("GTSDK_SIGNING_KEY is not set: source stubs/stub.env before running");
        }
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        String body = Base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8), flags)
                + "." + Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8), flags);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return body + "." + Base64.encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)), flags);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String numericId(int length, String... parts) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.join("|", parts).getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder("1");
            for (int i = 0; id.length() < length; i++) {
                id.append((hash[i % hash.length] & 0xff) % 10);
            }
            return id.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
