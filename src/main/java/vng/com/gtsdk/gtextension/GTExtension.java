/*
 * Saves an externally supplied user ID and numeric type as a UserInfo, then reports a successful
 * login, with the type's string name, through BaseLoginViewController.
 */
package vng.com.gtsdk.gtextension;

import android.app.Activity;

import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.UserInfo;

public class GTExtension {
    public static void setUserID(Activity activity, String userID, int intType) {
        String userType = UserInfo.stringType(intType);
        UserInfo userInfo = new UserInfo();
        userInfo.userId = userID;
        userInfo.type = intType;
        userInfo.save();
        BaseLoginViewController.sendLogLoginSuccess(userInfo, userID, userType, activity, true);
    }
}
