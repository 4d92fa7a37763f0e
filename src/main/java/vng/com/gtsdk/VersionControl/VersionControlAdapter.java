/*
 * Moves saved user records to the 1.0.0 format, reading the newer storage (newSP) first and the
 * older one (oldSP) as a fallback. Each login type is visited in a fixed order, and its position
 * becomes the UserInfo.type unless the record names a channel. Records found in the new storage
 * get their map flag from ".IS_PROTECTED". Their userId may also be replaced from the shifted DATA
 * value before they are saved. Records taken from the old storage are saved as they are parsed.
 */
package vng.com.gtsdk.VersionControl;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.BaseVersionControl;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;

public class VersionControlAdapter extends BaseVersionControl {
    @Override
    protected void update_1_0_0 (Context mContext) {
        // The base migration runs first, then protectAccount and saveNewestLogin, all before any
        // per-type record is read.
        super.update_1_0_0(mContext);
        protectAccount();

        // The order of this array sets the type index: "Unknown" is 0 and "GU_VN" is 5.
        String[] listType = new String[]{"Unknown", "FB_VN", "ZL_VN", "GG_VN", "ZM_VN", "GU_VN"};
        UserInfo info;
        String data;
        String IS_PROTECT = ".IS_PROTECTED";
        int i = 0;

         saveNewestLogin(listType);

        for (String type : listType) {
            data = newSP.getString(type, null);
            info = null;
            // A stored value of "1" counts as no usable entry, the same as a missing one, and
            // sends this type to the old-storage fallback.
            if (data != null && !data.equals("1")) {
                info = parseUser_1_0_0(data, i);
            }
            if (info == null) {
                // Fall back to the old storage when the new one has no usable entry
                data = oldSP.getString(type, null);
                if (data != null) {
                    info = parseUser_1_0_0(data, i);
                    if (info != null)
                        info.save();
                }
            } else {
                // Only the exact string "true" sets map; a missing or any other value clears it.
                if (newSP.getString(IS_PROTECT, "").equals("true"))
                    info.map = true;
                else
                    info.map = false;

                // DATA is not keyed by type, so the same decoded id is applied to every type that
                // has a new-storage record.
                String userSea = newSP.getString(DATA, "");

                if (!userSea.isEmpty()) {
                    // Stored value is shifted by 100 per character
                    char[] newCharArr = userSea.toCharArray();
                    int j = 0;
                    for (int c : newCharArr) {
                        newCharArr[j] = (char) (c - 100);
                        j++;
                    }

                    // After the shift, only the first two dash-separated parts are kept. For
                    // example, "a-b-c" becomes userId "a-b".
                    String[] temp = new String(newCharArr).split("-");
                    info.userId = temp[0] + "-" + temp[1];
                }

                info.save();
            }
            // Increments for every type, skipped ones included, so i always matches the type's
            // position in listType.
            i++;
        }
    }

    /**
     * UserID, SessionID and OauthCode are required; a missing one throws JSONException, and the
     * catch turns that into null. socialID is optional and defaults to "". The type starts as the
     * given index and is replaced when a "channel" field exists.
     */
    private UserInfo parseUser_1_0_0(String data, int type) {
        try {
            JSONObject obj = new JSONObject(data);
            String userID = obj.getString("UserID");
            String sessionID = obj.getString("SessionID");
            String oauthCode = obj.getString("OauthCode");
            String socialID = "";
            if (obj.has("socialID")) {
                socialID = obj.getString("socialID");
            }

            UserInfo info = new UserInfo();
            info.userId = userID;
            info.socialId = socialID;
            info.sessionId = sessionID;
            info.oauthen = oauthCode;
            info.type = type;
            info.store = Utils.getStore();

            if (obj.has("channel")) {
                String sType = obj.getString("channel");
                HashMap<String, Integer> listType = new HashMap<String, Integer>() {
                    {
                        put("Unknown", 0);
                        put("FB", 1);
                        put("ZL", 2);
                        put("GG", 3);
                        put("ZM", 4);
                        put("GU_ZL", 5);
                    }
                };

                // Channel names differ from the storage keys; for example "GU_ZL" maps to 5. A
                // channel not in the map makes get return null, and unboxing that throws, so the
                // method returns null.
                info.type = listType.get(sType);
            }

            return info;

        } catch (Exception e) {
            return null;
        }

    }
}
