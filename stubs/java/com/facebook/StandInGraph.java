/*
 * Part of the Facebook SDK stand-in (not an SDK class): the stand-in users and their graph, all
 * computed from ids. The user an app's login signs in is derived from the app id; a user's
 * friends (some using the app, some not) from the user id.
 */
package com.facebook;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public final class StandInGraph {
    private StandInGraph() {
    }

    /** Lowercase hex SHA-256 of the parts joined with "|". */
    public static String digest(String... parts) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] hash = sha.digest(String.join("|", parts).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A numeric id of the given length taken from the digest of the parts. */
    public static String numericId(int length, String... parts) {
        StringBuilder id = new StringBuilder("1");
        String hex = digest(parts);
        for (int i = 0; id.length() < length; i++) {
            id.append(Character.digit(hex.charAt(i % hex.length()), 16) % 10);
        }
        return id.toString();
    }

    /** The stand-in user that logs in to the app with this id. */
    public static String userIdForApp(String applicationId) {
        return numericId(15, "user", applicationId);
    }

    public static String nameOf(String userId, boolean friend) {
        return (friend ? "Stand-in Friend " : "Stand-in User ") + userId.substring(userId.length() - 4);
    }

    /** The user's friends who use the app (appUsers) or not: 1 to 5 of each, fixed per user. */
    public static List<String> friendsOf(String userId, boolean appUsers) {
        int count = 1 + Character.digit(digest("count", userId, String.valueOf(appUsers)).charAt(0), 16) % 5;
        List<String> friends = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            friends.add(numericId(15, "friend", userId, String.valueOf(appUsers), String.valueOf(i)));
        }
        return friends;
    }
}
