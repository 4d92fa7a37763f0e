/*
 * Turns an incoming callback URI into an activity result and finishes at once. A success query
 * parameter of 0 gives RESULT_OK, with an intent whose data is a new query-only Uri carrying the
 * nine AppleConstants parameters. Any other number gives RESULT_CANCELED. A missing URI, or a
 * success value that cannot be parsed, gives AppleConstants.RESULT_ERROR.
 */
package vng.com.gtsdk.gtapplekit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class AppleCallbackActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri data = intent.getData();
        // Without a data URI there is nothing to read, so the else branch reports RESULT_ERROR.
        if (data != null) {
            Intent resultIntent = new Intent();
            try {
                // A missing or non-numeric success value makes parseInt throw, which leads to the
                // catch below.
                int success = Integer.parseInt(data.getQueryParameter(AppleConstants.RETURN_CODE));
                if (success == 0) {
                    String code = data.getQueryParameter(AppleConstants.KEY_CODE);
                    String clientID = data.getQueryParameter(AppleConstants.KEY_CLIENT_ID);
                    String returnCode = data.getQueryParameter(AppleConstants.RETURN_CODE);
                    String appID = data.getQueryParameter(AppleConstants.APP_ID);
                    String session = data.getQueryParameter(AppleConstants.SESSION);
                    String userID = data.getQueryParameter(AppleConstants.USER_ID);
                    String loginType = data.getQueryParameter(AppleConstants.LOGIN_TYPE);
                    String ts = data.getQueryParameter(AppleConstants.TIME_STAMP);
                    String sig = data.getQueryParameter(AppleConstants.SIG);


                    // Rebuilds the URI with only these keys, so the receiver reads them under the
                    // same AppleConstants names. Any other query parameters are dropped.
                    Uri.Builder builder = new Uri.Builder();
                    builder.appendQueryParameter(AppleConstants.KEY_CODE, code);
                    builder.appendQueryParameter(AppleConstants.KEY_CLIENT_ID, clientID);
                    builder.appendQueryParameter(AppleConstants.RETURN_CODE, returnCode);
                    builder.appendQueryParameter(AppleConstants.APP_ID, appID);
                    builder.appendQueryParameter(AppleConstants.SESSION, session);
                    builder.appendQueryParameter(AppleConstants.USER_ID, userID);
                    builder.appendQueryParameter(AppleConstants.LOGIN_TYPE, loginType);
                    builder.appendQueryParameter(AppleConstants.TIME_STAMP, ts);
                    builder.appendQueryParameter(AppleConstants.SIG, sig);
                    resultIntent.setData(builder.build());
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } else {
                    setResult(RESULT_CANCELED, null);
                    finish();
                }
            } catch (Exception e) {
                // Every branch calls finish, so the activity never stays on screen.
                setResult(AppleConstants.RESULT_ERROR);
                finish();
            }

        } else {
            setResult(AppleConstants.RESULT_ERROR);
            finish();
        }

    }
}
