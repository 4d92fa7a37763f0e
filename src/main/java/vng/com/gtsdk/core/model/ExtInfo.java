/*
 * The extra information a player filled in on the update-info form, sent encrypted to the user
 * server. Dates are epoch seconds.
 */
package vng.com.gtsdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtInfo {
    public String name;
    public String phone;
    public String ppID;
    public String email;
    public String address;
    public String ppPlaceOfIssue;
    public long dateOfBirth;
    public long ppDateOfIssue;

    public String jsonStr() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("phone", phone);
            object.put("ppID", ppID);
            object.put("email", email);
            object.put("address", address);
            object.put("ppPlaceOfIssue", ppPlaceOfIssue);
            object.put("dateOfBirth", dateOfBirth);
            object.put("ppDateOfIssue", ppDateOfIssue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
