/*
 * Represents a signed-in account and stores one copy per login type, plus a shared record of which
 * type was used last. save writes that last type and then the model under a per-type key.
 * currentUser reads the type back to load the matching model, so the two writes belong together.
 * The JSON constructor parses stored text, toJson produces text with the same keys, and logout
 * deletes the stored copy for every type except guest.
 */
package vng.com.gtsdk.core.model;

import com.google.gson.Gson;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.enums.Store;
import vng.com.gtsdk.core.helper.Utils;

public class UserInfo extends ModelInfo{
    public String        userId;
    public String        displayName;
    public String        oauthen;
    public String        sessionId;
    public int           type;
    public double        lastupdateSession;
    public String        socialId;
    public String        email;
    public String        tokenForBusiness;
    public boolean       map;
    public String        token;
    public Store         store = Utils.getStore();
    public String        sdkCountry;
    /**
     * Defaults to true, both here and when the key is absent from parsed JSON.
     */
    public boolean       secureAcnStatus = true;
    public GGIDAuthInfo  ggAuthInfo;
    /**
     *  Type = 5 is Guest
     */
    private static final String[] LoginTypes = {"Unknown","FB","ZL","GG","ZM","GU","Line","AP","EM","CM","GGID"};
    /**
     * Indexed by the same type value as LoginTypes. The last entry is a string resource id written
     * as digits rather than a display name, and stringTypeName resolves it.
     */
    private static final String[] LoginTypesName = {"Unknown","Facebook","Zalo","Google","ZingID","Guest","Line","Apple","Email", "VNG ID", String.valueOf(R.string.sign_in_with_ggid)};

    /**
     * Returns the model saved for the type recorded by the most recent save.
     */
    public static UserInfo currentUser(){
        int lastType = Utils.loadInt("lastLoginType");
        return loadUserWithType(lastType);
    }

    /**
     * For example, type 3 gives the key GTUserInfo3, so each login type keeps its own slot and
     * saving one type never overwrites another.
     */
    public static String keyWithType(int type) {
        return "GTUserInfo" + type;
    }

    /**
     * type must be an index of LoginTypes, 0 to 10; for example, 5 gives GU.
     */
    public static String stringType(int type){
        return LoginTypes[type];
    }

    public static String stringTypeName(int type){
        String temp = LoginTypesName[type];

        // Plain names such as Facebook fail to parse and are returned as they are. Only the digit
        // entry at index 10 parses, and it is replaced by the string for that resource id.
        try {
            temp = Utils.getString(Integer.parseInt(temp));
        }catch (Exception e){}

        return temp;
    }

    public static UserInfo loadUserWithType(int type){

        String key = keyWithType(type);
        Utils.printLog("----------- "+key);
        return (UserInfo) Utils.loadModel(key,UserInfo.class);
    }

    private static void updateLastLoginType(int type){
        Utils.saveInt(type,"lastLoginType");
    }

    public UserInfo() {
        super("{}");
    }

    /**
     * userId, displayName, sessionId, type and lastUpdateSession are required, so a missing one
     * makes its get call throw and the later fields stay unset. The other keys fall back to empty
     * strings, false, store ordinal 0 or true.
     */
    public UserInfo(String json) {
        super(json);
        try {
            JSONObject object = new JSONObject(json);
            userId = object.getString("userId");
            displayName = object.getString("displayName");
            oauthen = object.optString("oauthen", "");
            sessionId = object.getString("sessionId");
            type = object.getInt("type");
            lastupdateSession = object.getDouble("lastUpdateSession");
            this.socialId = object.optString("socialID","");
            this.email = object.optString("email", "");
            this.tokenForBusiness = object.optString("tokenForBusiness", "");
            this.token = object.optString("token", "");
            this.map = object.optBoolean("map", false);
            // The stored number is a Store ordinal, and a value outside the enum's range throws
            // into the catch below.
            this.store = Store.values()[object.optInt("store", 0)];
            this.sdkCountry = object.optString("sdkCountry", "");
            this.secureAcnStatus = object.optBoolean("secureAcnStatus", true);

            // The nested value is read back as JSON text and rebuilt with Gson; an empty value
            // leaves ggAuthInfo null.
            String ggAuthInfoStr = object.optString("ggAuthInfo");
            if (!Utils.isTextEmpty(ggAuthInfoStr))
                this.ggAuthInfo = new Gson().fromJson(ggAuthInfoStr, GGIDAuthInfo.class);
        }catch (Exception ex){
            Utils.throwException(ex);
        }
    }

    public void logout(){
        // Type 5 is guest, whose stored copy survives logout; lastLoginType is left unchanged for
        // every type.
        if (type != 5) {
            String key = keyWithType(type);
            Utils.removeModel(key);
        }
    }

    public String getLoginType(){
        // Joins the short code with the game's country name; for example, type 1 with a country
        // name of Vietnam gives FB_VIETNAM.
        return stringType(type) + "_" + GTSDK.shared.gameInfo.country.name.toUpperCase();
    }

    public String getLoginCodeType(){
        return stringType(type) + "_" + GTSDK.shared.gameInfo.country.country_code.toUpperCase();
    }

    public void save() {
        // Both writes are needed: without this one, currentUser would keep loading whichever type
        // was saved before.
        updateLastLoginType(type);
        Utils.saveModel(this,keyWithType(type));
    }

    @Override
    public String toJson() {

        // Keys match those the JSON constructor reads, including lastUpdateSession and socialID.
        // The user's own texts, displayName and email, are escaped.
        // map and secureAcnStatus are written as quoted strings, store as its ordinal, and
        // ggAuthInfo as nested JSON or a bare null.
        return "{\"userId\":\"" + userId + "\",\"displayName\":" + JSONObject.quote(String.valueOf(displayName)) + ",\"oauthen\":\"" + oauthen + "\",\"sessionId\":\"" + sessionId
                + "\",\"type\":" + type + ",\"lastUpdateSession\":" + lastupdateSession + ",\"socialID\":\"" + socialId
                + "\", \"email\":" + JSONObject.quote(String.valueOf(email)) + ", \"tokenForBusiness\":\"" + tokenForBusiness + "\",\"map\":\"" + (map ? "true" : "false")
                + "\",\"token\":\"" + token + "\",\"sdkCountry\":\"" + sdkCountry + "\",\"store\":" + store.ordinal() + ",\"secureAcnStatus\":\"" + (secureAcnStatus ? "true" : "false")
                + "\",\"ggAuthInfo\":" + (ggAuthInfo == null ? null : ggAuthInfo.toJson()) + "}";
    }
}
