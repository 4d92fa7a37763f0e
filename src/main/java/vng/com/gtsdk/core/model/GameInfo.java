/*
 * Parses the game's configuration JSON string into public fields. gameID is required, and most
 * other keys are optional, defaulting to the empty string. gameVersion comes from the installed
 * app's version, with the configured "gameVersion" as a fallback. Country and Language are built
 * by their no-arg constructors from the cached IPInfo stored as "RESPONSEIP", not from this JSON.
 * The inner classes parse small sub-objects, and a JSONException goes to Utils.throwException.
 */
package vng.com.gtsdk.core.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;

public class GameInfo {

    public String gameID;
    public String clientKey;

    public JSONArray modules;

    public String appsFlyerDevKey;
    public String clientToken;
    public String googleFirebaseClientToken;
    public String facebookClientToken;

    public Country country;
    public Language language;
    public String secrectKey;
    public String paymentPrivateKey;
    public String paymentAppID;
    public String rewardSecrectKey;
    public String shopFrontID;
    public String gameVersion;
    /**
     * Set to -1 when absent; BootInfo treats negative or zero values as "not configured".
     */
    public int protectAccountCounter;
    public VoiceConfig voiceConfig;
    public String lineAppID;

    public JSONArray loginChannels;
    public JSONArray supports;
    public String isShowSupport;
    public String adapterProtectAccount;
    public String adapterRecoverAccount;

    public String aiHelpAppKey;
    public String aiHelpDomain;
    public String aiHelpAppId;

    // CIAM
    public String ciamClientId;
    public String ciamRedirectUrl;

    // IRON_RESOURCE
    public String ironResourceAppKey;

    public class Support {
        public String name;
        public int line;
        public int index;

        /**
         * Keys are read in the order name, index, line. The first missing key logs a stack trace
         * and leaves that field and every later one at its default.
         */
        public Support(JSONObject object) {
            try {
                name = object.getString("name");
                index = object.getInt("index");
                line = object.getInt("line");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class LoginChannel {
        public String name;
        public int line;
        public int index;

        public LoginChannel(JSONObject object) {
            try {
                name = object.getString("name");
                index = object.getInt("index");
                line = object.getInt("line");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class VoiceConfig {
        public String appID;
        public String key;

        /**
         * Exceptions are ignored, so a missing key leaves its field and any later one null.
         */
        public VoiceConfig(JSONObject object) {
            try {
                appID = object.getString("appID");
                key = object.getString("key");
            } catch (JSONException e) {
            }
        }
    }

    public GameInfo(String jsonString) {

        try {
            // Produces values such as "1.2.0_15". If both parts are empty the result is "_", which
            // triggers the fallback below.
            gameVersion = Utils.getAppVersionName() + "_" + Utils.getAppVersionCode();//version name and code of the installed app

            JSONObject object = new JSONObject(jsonString);
            // Required: if gameID is missing, this throws before any other field is set.
            gameID = object.getString("gameID");

            if (gameVersion == null || gameVersion.equals("_") || gameVersion.isEmpty()) {//fall back to the configured gameVersion
                gameVersion = object.optString("gameVersion", "");
            }
            clientKey = object.optString("clientKey");
            modules = object.optJSONArray("modules");

            appsFlyerDevKey = object.optString("appsFlyerDevKey", "");
            clientToken = object.optString("clientToken", "");
            googleFirebaseClientToken = object.optString("googleFirebaseClientToken", "");
            facebookClientToken = object.optString("facebookClientToken", "");
            secrectKey = object.optString("secrectKey", "");
            paymentPrivateKey = object.optString("paymentPrivateKey", "");
            paymentAppID = object.optString("paymentAppID", "");
            rewardSecrectKey = object.optString("rewardSecrectKey");
            shopFrontID = object.optString("shopFrontID");
            // Built from cached IP lookup data, not from this JSON.
            country = new Country();
            language = new Language();

            // -1 marks the key as absent.
            protectAccountCounter = object.optInt("protectAccountCounter", -1);
            adapterProtectAccount = object.optString("adapterProtectGuestAccount", "");
            adapterRecoverAccount = object.optString("adapterRecoverGuestAccount", "");

            if (object.has("voice")) {
                voiceConfig = new VoiceConfig(object.getJSONObject("voice"));
            }

            // check has config lineAppId property
            if (object.has("lineAppId")) {
                lineAppID = object.optString("lineAppId");
            }

            // check has config AiHelp
            if (object.has("aiHelp")) {
                JSONObject aiHelpObj = object.optJSONObject("aiHelp");
                // Missing keys inside these sub-objects become the empty string, because optString
                // without a default returns "".
                aiHelpAppKey = aiHelpObj.optString("appKey");
                aiHelpDomain = aiHelpObj.optString("domain");
                aiHelpAppId = aiHelpObj.optString("appId");
            }

            // check has config CIAM
            if (object.has("ciam")) {
                JSONObject ciamObject = object.optJSONObject("ciam");
                ciamClientId = ciamObject.optString("clientId");
                ciamRedirectUrl = ciamObject.optString("redirectUrl");
            }

            // check has config IronResource
            if (object.has("ironResource")) {
                JSONObject ironResourceObj = object.optJSONObject("ironResource");
                ironResourceAppKey = ironResourceObj.optString("appKey");
            }

        } catch (JSONException ex) {
            Utils.throwException(ex);
        }

    }

    @Override
    public String toString() {
        // Includes only gameID.
        return "=====GameInfo=====\n" +
                "gameID: " + gameID +
                "\n" +
                "====================";
    }

    /**
     * Reads the application label from PackageManager, and returns "" if the package cannot be
     * found.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            return pm.getApplicationLabel(appInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public class Country {
        public String name;
        public String country_login;
        public String country_code;

        /**
         * Prefers cached IPInfo values and falls back to the JSON "name" and "code". country_code
         * also falls back to country_login: a cached login code "XX" with an empty cached
         * country_code gives "XX" for both. With no cache, both codes come from "code".
         */
        public Country(JSONObject object) {
            try {
                IPInfo ipInfo = (IPInfo) Utils.loadModel(Utils.getContext(), "RESPONSEIP", IPInfo.class);

                if (ipInfo != null) {
                    name = !TextUtils.isEmpty(ipInfo.country) ? ipInfo.country : object.getString("name");
                    country_login = !TextUtils.isEmpty(ipInfo.country_login) ? ipInfo.country_login : object.getString("code");
                    country_code = !TextUtils.isEmpty(ipInfo.country_code) ? ipInfo.country_code : country_login;
                } else {
                    name = object.optString("name");
                    country_code = country_login = object.optString("code");
                }

            } catch (JSONException ex) {
                Utils.throwException(ex);
            }
        }

        /**
         * With no cached IPInfo, or with empty cached values, the fields are empty strings and
         * never null.
         */
        public Country() {
            IPInfo ipInfo = (IPInfo) Utils.loadModel(Utils.getContext(), "RESPONSEIP", IPInfo.class);
            if (ipInfo != null) {
                name = !TextUtils.isEmpty(ipInfo.country) ? ipInfo.country : "";
                country_login = !TextUtils.isEmpty(ipInfo.country_login) ? ipInfo.country_login : "";
                country_code = !TextUtils.isEmpty(ipInfo.country_code) ? ipInfo.country_code : "";
            } else {
                name = "";
                country_login = "";
                country_code = "";
            }
        }
    }

    public class Language {
        public String current;
        public String Default;
        public String[] languages;

        /**
         * "current" and "languages" are required. An empty or missing "default" becomes "en".
         */
        public Language(JSONObject object) {
            try {
                current = object.getString("current");
                Default = object.optString("default");

                if (TextUtils.isEmpty(Default)) {
                    Default = "en";
                }

                JSONArray arr = object.getJSONArray("languages");
                int count = arr.length();
                languages = new String[count];
                for (int i = 0; i < count; ++i) {
                    String ln = arr.getString(i);
                    languages[i] = ln;
                }

            } catch (JSONException ex) {
                Utils.throwException(ex);
            }
        }

        /**
         * When Utils.lang.indexOf does not find the IP language, Default is "en"; otherwise it is
         * the IP language itself, or "" if there is none. current and languages are always empty here.
         */
        public Language() {
            IPInfo ipInfo = (IPInfo) Utils.loadModel(Utils.getContext(), "RESPONSEIP", IPInfo.class);
            if (ipInfo != null) {
                current = "";
                if (!TextUtils.isEmpty(ipInfo.country_language)) {
                    if (Utils.lang.indexOf(ipInfo.country_language) < 0) {
                        Default = "en";
                    } else {
                        Default = ipInfo.country_language;
                    }
                } else {
                    Default = "";
                }

                languages = new String[0];
            } else {
                current = "";
                Default = "";

                languages = new String[0];
            }
        }
    }
}
