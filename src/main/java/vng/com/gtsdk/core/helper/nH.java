/*
 * Request signatures and digests. a and getLatencyKey hand on to the native signer AI (a is its
 * request signature over the parts); d is a SHA-256 digest and e an HMAC-SHA256 with the given
 * key, both as lowercase hex.
 */
package vng.com.gtsdk.core.helper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class nH {
    public static String a(String[] parts) {
        return AI.jdwp(parts);
    }

    public static String getLatencyKey() {
        return AI.getLatencyKey();
    }

    public static String d(String raw) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(raw.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Utils.throwException(e);
            return "";
        }
    }

    public static String e(String key, String raw) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(raw.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Utils.throwException(e);
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
