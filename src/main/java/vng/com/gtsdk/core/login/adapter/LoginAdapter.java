/*
 * Base class for login adapters that are built by class name and may route login through a social
 * module. A subclass opts in by overriding isUseSocial, moduleClass, loginSocialListener and
 * msgNotSupport; with the defaults no module is used and create only stores the listener.
 * create(listener) looks up the module and starts its login at once, while updateSession only
 * looks it up. The module stays in socialModule so that onActivityResult can forward activity
 * results to it.
 */
package vng.com.gtsdk.core.login.adapter;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.line.listener.WarningLoginDialogListener;
import vng.com.gtsdk.core.login.ILoginViewType;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;

public class LoginAdapter<T extends SocialModule> {

    public Activity rootActivity;
    protected LoginListener listener;
    protected T socialModule;
    protected ILoginViewType loginViewType;

    public boolean isAutoLogin;

    /**
     * Loads the named class, calls its public no-arg constructor and then sets the view type on
     * the new object. Any failure goes to Utils.throwException and null is returned: a missing
     * class, a missing constructor, a constructor that throws, or a class that is not a
     * LoginAdapter.
     */
    public static LoginAdapter create(String adapter, ILoginViewType loginViewType) {
        try {
            Class<?> klass = Class.forName(adapter);
            Constructor constructor = klass.getConstructor();
            constructor.setAccessible(true);
            LoginAdapter object = (LoginAdapter) constructor.newInstance();
            object.loginViewType = loginViewType;
            return object;
        } catch (Exception e) {
            Utils.throwException(e);
        }
        return null;
    }

    public void create(LoginListener listener) {
        this.listener = listener;
        // Passing true makes createSocialModule call socialModule.login straight away with the
        // subclass's listener.
        createSocialModule(true);
    }

    /**
     * Does nothing unless isUseSocial is true. A module that cannot be found, or a login listener
     * that is missing when one is needed, is reported with the subclass's msgNotSupport text.
     */
    protected void createSocialModule(boolean isSetSocialListener) {
        if (isUseSocial()) {
            socialModule = getSocialModule();
            if (socialModule != null) {
                if (isSetSocialListener) {
                    SocialListener<HashMap<String, Object>> socialListener = loginSocialListener();
                    if (socialListener != null) {
                        socialModule.login(socialListener);
                    } else {
                        Utils.throwException(new Exception(msgNotSupport()));
                    }
                }
            } else {
                Utils.throwException(new Exception(msgNotSupport()));
            }
        }
    }

    protected boolean isUseSocial() {
        return false;
    }

    protected int loginType() {
        return 0;
    }

    protected Class<?> moduleClass() {
        return null;
    }

    protected T getSocialModule() {
        Class<?> clazz = moduleClass();
        if (clazz != null) {
            // The cast to T is unchecked, so a moduleClass that does not match T fails only later,
            // where the module is used.
            return (T) GTSocialManager.getModule(clazz);
        }
        Utils.throwException(new Exception(msgNotSupport()));
        return null;
    }

    protected SocialListener<HashMap<String, Object>> loginSocialListener() {
        return null;
    }

    public void updateSession(UserInfo userInfo, LoginListener listener) {
        this.listener = listener;
        // Passing false fetches the module so results can be forwarded, but starts no new login.
        // The userInfo argument is not read here.
        createSocialModule(false);
    }

    protected WarningLoginDialogListener warningLoginDialogListener;

    public void setWarningLoginDialogListener(WarningLoginDialogListener warningLoginDialogListener) {
        this.warningLoginDialogListener = warningLoginDialogListener;
    }

    protected String msgNotSupport() {
        return "";
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (socialModule != null) {
            socialModule.onActivityResult(requestCode, resultCode, data);
        }
    }
}
