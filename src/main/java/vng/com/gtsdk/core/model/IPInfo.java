/*
 * Holds the country and language data from an IP lookup response. The two constructors differ in
 * which keys they require, and toJson writes the six fields back out as JSON.
 */
package vng.com.gtsdk.core.model;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;

public class IPInfo extends ModelInfo {
    public String country;
    public String country_language;
    public String default_lang;
    public String flag;
    public String country_code;
    public String country_login;

    public IPInfo() {
    }

    /**
     * Requires "country", "country_language" and "flag"; a missing one goes to
     * Utils.throwException and leaves later fields unset. The raw string is also handed to
     * ModelInfo.
     */
    public IPInfo(String jsonString) {
        super(jsonString);
        try {
            JSONObject object = new JSONObject(jsonString);
            country = object.getString("country");
            country_code = object.optString("country_code", "");
            country_login = object.optString("country_login", "");
            country_language = object.getString("country_language");
            default_lang = object.optString("default_lang", "");
            flag = object.getString("flag");
        } catch (Exception ex) {
            Utils.throwException(ex);
        }
    }

    /**
     * Requires only "country". country_language falls back to default_lang, and any other missing
     * key becomes "".
     */
    public IPInfo(JSONObject object) {
        try {
            country = object.getString("country");
            country_code = object.optString("country_code", "");
            country_login = object.optString("country_login", "");
            default_lang = object.optString("default_lang", "");
            country_language = object.optString("country_language", default_lang);
            flag = object.optString("flag", "");
        } catch (Exception ex) {
            Utils.throwException(ex);
        }
    }

    @Override
    public String toJson() {
        // Built by string concatenation, with every field written as a quoted string, so a null
        // field comes out as the text null in quotes.
        return "{" +
                "\"country\":" + "\"" + country + "\"" +
                "," +
                "\"country_language\":" + "\"" + country_language + "\"" +
                "," +
                "\"default_lang\":" + "\"" + default_lang + "\"" +
                "," +
                "\"flag\":" + "\"" + flag + "\"" +
                "," +
                "\"country_code\":" + "\"" + country_code + "\"" +
                "," +
                "\"country_login\":" + "\"" + country_login + "\"" +
                "}";
    }
}
