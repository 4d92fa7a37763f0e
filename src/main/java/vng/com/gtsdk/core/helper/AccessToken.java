/*
 * A session token with an expiry time and an optional refresh token. It is built from stored JSON
 * or from a lifetime in seconds, and toJson writes it back in the same format.
 */
package vng.com.gtsdk.core.helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import vng.com.gtsdk.core.model.ModelInfo;

public class AccessToken extends ModelInfo {
    public String token;
    public Date expire;
    public String refreshToken;
    private final String patternDate = "yyyy-MM-dd HH:mm:ss";

    /**
     * If any required field is missing or the date does not parse, token and expire are both set
     * to null. A missing refreshToken becomes an empty string through optString.
     */
    public AccessToken(String jsonInfo) {
        super(jsonInfo);
        try {
            JSONObject obj = new JSONObject(jsonInfo);
            token = obj.getString("token");
            refreshToken = obj.optString("refreshToken");
            String strDate = obj.getString("expire");
            DateFormat dateFormat = new SimpleDateFormat(patternDate);
            expire = dateFormat.parse(strDate);
        } catch (Exception e) {
            token = null;
            expire = null;
        }
    }

    /**
     * The expiry is the current time plus the lifetime; for example, 3600 gives one hour from now.
     * refreshToken is left null.
     */
    public AccessToken(String token, int expireSECONDS) {
        super("{}");
        this.token = token;
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.SECOND, expireSECONDS);
        this.expire = cal.getTime();
    }

    public AccessToken(String token, String refreshToken, int expireSECONDS) {
        super("{}");
        this.token = token;
        this.refreshToken = refreshToken;
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.SECOND, expireSECONDS);
        this.expire = cal.getTime();
    }

    public String getToken() {
        return token;
    }

    /**
     * An expiry exactly equal to the current instant already counts as expired.
     */
    public boolean isExpired() {
        Date now = new Date();
        return expire.compareTo(now) <= 0;
    }

    @Override
    public String toJson() {
        DateFormat dateFormat = new SimpleDateFormat(patternDate);
        String strDate = dateFormat.format(expire);
        return "{\"token\":\"" + token + "\",\"expire\":\"" + strDate + "\", \"refreshToken\":\"" + (refreshToken == null ? "" : refreshToken) + "\"}";
    }
}
