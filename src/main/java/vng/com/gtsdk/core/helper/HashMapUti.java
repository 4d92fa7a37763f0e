/*
 * Translates lowercase country names into short codes through a lookup table filled on first
 * access.
 */
package vng.com.gtsdk.core.helper;

import java.util.HashMap;

public class HashMapUti {
    private static HashMapUti hashMapUti;
    public static String COUNTRY_OTHER = "other";
    public static String C_VIETNAM = "vietnam";
    public static String C_SINGAPORE = "singapore";
    public static String C_THAILAN = "thailand";
    public static String C_MALAYSIA = "malaysia";
    public static String C_INDO = "indo";

    private static HashMap<String, String> mapCountry = new HashMap<>();



    /**
     * The table is filled only inside this first call, so getCountryCode must be reached through
     * Instance() to see any mappings.
     */
    public static HashMapUti Instance()
    {
        if (hashMapUti == null)
        {
            hashMapUti = new HashMapUti();

            mapCountry.put(C_MALAYSIA,"ML");
            mapCountry.put(C_SINGAPORE,"SG");
            mapCountry.put(C_THAILAN,"TH");
            mapCountry.put(C_VIETNAM,"VN");
            mapCountry.put(C_INDO,"INDO");
            mapCountry.put(COUNTRY_OTHER,"OT");
            return hashMapUti;
        }
        else
        {
            return  hashMapUti;
        }
    }

    public String getCountryCode(String country){
        // Unknown names come back unchanged: "vietnam" gives "VN" but "japan" stays "japan"; the
        // lookup is case-sensitive and a null name returns null.
        return mapCountry.get(country) == null ? country : mapCountry.get(country);
    }

}
