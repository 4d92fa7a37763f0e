/*
 * Provides a do-nothing platform: every method ignores its arguments and returns without effect.
 * IPlatform hands it back in place of null when creation fails or a key was never created.
 */
package vng.com.gtsdk.platform;

import java.util.ArrayList;
import java.util.HashMap;

import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;

/**
 * Because it is bound to the base IPlatformLoginHandler, authenticate here accepts any handler
 * type.
 */
public class UnknownPlatform extends IPlatform<IPlatformLoginHandler> {

    @Override
    public void authenticate(IPlatformLoginHandler loginHandler) {

    }

    @Override
    public void updateSession(UserInfo user, LoginListener listener) {}

    @Override
    public void getProfile(UserInfo user, LoginListener loginListener, final SocialListener<HashMap<String, Object>> socialListener) {}

    @Override
    public void startNewSession(HashMap<String, String> additionalArguments) {}

    @Override
    public void logOut() {}

    @Override
    public void setLocale(String locale) {}

    @Override
    public void trackingEvent(String eventName, HashMap<String, String> params) {}

    @Override
    public void setSupportedSocialChannel(ArrayList<ArrayList<String>> channels) {}
}
