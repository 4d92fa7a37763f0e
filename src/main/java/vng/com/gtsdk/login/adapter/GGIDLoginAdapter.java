/*
 * Configures the shared platform login flow for login type 10, using a plain builder and a default
 * GGAuthConfiguration. Because isUseSocial returns true, the base create logs in through the
 * GTGGIDSocial module, and loginSocialListener turns the module's result into listener calls. A
 * UserInfo under "USER_INFO" means success and its absence means a network error. Failure and
 * cancel become errors after the HUD is hidden.
 */
package vng.com.gtsdk.login.adapter;

import java.util.HashMap;

import vn.com.quadeno.gg.ggsigninsdk.GGAuthConfiguration;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.gtggidkit.handler.GGIDLoginHandler;
import vng.com.gtsdk.gtggidkit.social.GTGGIDSocial;
import vng.com.gtsdk.gtloginkit.R;

public class GGIDLoginAdapter extends GGIDPlatformLoginAdapter<GTGGIDSocial, GGAuthConfiguration, GGIDLoginHandler, GGIDLoginHandler.GGIDLoginBuilder> {

    @Override
    protected boolean isUseSocial() {
        return true;
    }

    @Override
    protected Class<GGIDLoginHandler> loginClass() {
        return GGIDLoginHandler.class;
    }

    @Override
    protected int loginType() {
        return 10;
    }

    @Override
    protected GGAuthConfiguration getAuthConfiguration() {
        return new GGAuthConfiguration();
    }

    /**
     * Never returns null, so loginWithGGID authenticates whenever it is called for this adapter.
     */
    @Override
    protected GGIDLoginHandler.GGIDLoginBuilder createLoginBuilder() {
        return new GGIDLoginHandler.GGIDLoginBuilder();
    }

    @Override
    protected Class<?> moduleClass() {
        return GTGGIDSocial.class;
    }

    @Override
    protected SocialListener<HashMap<String, Object>> loginSocialListener() {
        return new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> result) {
                // A missing or null USER_INFO is reported as a network error; a value of any other
                // type makes the cast throw ClassCastException.
                UserInfo userInfo = (UserInfo) result.get("USER_INFO");

                if (userInfo != null) {
                    executeLoginSuccessListener(listener, userInfo);
                } else {
                    executeLoginFailListener(listener, new Error(ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.networkErrorMessage))));
                }
            }

            @Override
            public void onFail(String message) {
                GTSDK.shared.hideHud();
                executeLoginFailListener(listener, new Error(message));

            }

            @Override
            public void onCancel() {
                GTSDK.shared.hideHud();

                String message = ErrorCode.CANCEL_LOGIN_CODE.getErrorCodeWithPrefix(Utils.getString(vng.com.gtsdk.R.string.skipLoginMessage, UserInfo.stringTypeName(loginType())));

                executeLoginFailListener(listener, new Error(message));
            }
        };
    }
}
