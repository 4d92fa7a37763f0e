/*
 * Moves stored account data from the older preference file to the newer one. create builds a
 * subclass by class name through reflection. update_1_0_0 must run first to open both preference
 * files. protectAccount and saveNewestLogin then read each file, preferring the new one, and copy
 * the result into Utils storage.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class BaseVersionControl {
    protected String DATA = ".3382743";

    protected String FILE_STORAGE_NEW = ".338273";
    protected String FILE_STORAGE_OLD = ".315f915464392a8c35b8a59b84166667";
    protected String NEWEST_LOGIN_CHANNEL = "THE_LASTEST_LOGIN_TYPE";
    protected SharedPreferences oldSP;
    protected SharedPreferences newSP;
    protected String newCounter;
    private HashMap<String, String> mapCountry = new HashMap<String, String>() {{
        put("malaysia", "ML");
        put("singapore", "SG");
        put("thailand", "TH");
        put("vietnam", "VN");
        put("indo", "INDO");
        put("other", "OT");
    }};

    /**
     * The named class needs a public no-argument constructor, because getConstructor finds only
     * public ones. Any failure goes to Utils.throwException, and then null is returned.
     */
    public static BaseVersionControl create(String adapter) {
        try {
            Class<?> klass = Class.forName(adapter);
            Constructor<?> constructor = klass.getConstructor();
            constructor.setAccessible(true);
            return (BaseVersionControl) constructor.newInstance();
        } catch (Exception e) {
            Utils.throwException(e);
            return null;
        }
    }

    /**
     * Sets oldSP and newSP. Every later method reads them and will throw if this has not run.
     */
    protected void update_1_0_0(Context mContext) {
        oldSP = mContext.getSharedPreferences(FILE_STORAGE_OLD, Context.MODE_PRIVATE);
        newSP = mContext.getSharedPreferences(FILE_STORAGE_NEW, Context.MODE_PRIVATE);
    }

    /**
     * The new file's counter wins. The old one is copied only when the new one is absent, and
     * nothing is saved when neither exists. A non-numeric value makes parseInt throw. newCounter
     * keeps the raw new value, or null.
     */
    protected void protectAccount() {
        final String COUNTER = "counter";
        String newCount = newSP.getString(COUNTER, null);
        newCounter = newCount;

        int iOldCounter;
        int iNewCounter;
        if (newCount == null) {
            String oldCounter = oldSP.getString(COUNTER, null);
            if (oldCounter != null) {
                iOldCounter = Integer.parseInt(oldCounter);
                Utils.saveInt(iOldCounter, Defines.KEY_COUNTER_GUEST_LOGIN);
            }
        } else {
            iNewCounter = Integer.parseInt(newCount);
            Utils.saveInt(iNewCounter, Defines.KEY_COUNTER_GUEST_LOGIN);
        }
    }

    /**
     * Known names map to short codes, for example "vietnam" to "VN". An unknown name such as
     * "japan" is returned unchanged.
     */
    protected String getCountryCode(String country) {
        return mapCountry.get(country) == null ? country : mapCountry.get(country);
    }

    /**
     * Stores the position of the saved channel name within listType. For example, with {"a","b"}
     * and a stored "b", the saved value is 1. If neither file has a name, the saved value is 0; if
     * the name is not in the list, it is -1.
     */
    protected void saveNewestLogin(String[] listType) {
        String newL = newSP.getString(NEWEST_LOGIN_CHANNEL, null);
        int loginType;
        if (newL == null) {
            String oldL = oldSP.getString(NEWEST_LOGIN_CHANNEL, null);
            if (oldL != null) {
                loginType = findIndexArray(listType, oldL);
                Utils.saveInt(loginType, Defines.KEY_LAST_LOGIN_TYPE);
            } else {
                loginType = 0;
                Utils.saveInt(loginType, Defines.KEY_LAST_LOGIN_TYPE);
            }
        } else {
            loginType = findIndexArray(listType, newL);
            Utils.saveInt(loginType, Defines.KEY_LAST_LOGIN_TYPE);
        }
    }


    /**
     * Uses exact, case-sensitive string matching.
     */
    private int findIndexArray(String[] arr, String text) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equals(text)) {
                return i;
            }
        }

        return -1;
    }
}
