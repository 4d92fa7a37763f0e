/*
 * Keeps a static registry of platform instances by string key and declares the operations each
 * platform must provide. create builds a platform by reflection from a class name only the first
 * time a key is seen, and falls back to UnknownPlatform if that fails; getInstance then looks it
 * up. Callers must call create for a key before getInstance, or they get a fresh UnknownPlatform
 * that is never stored.
 */
package vng.com.gtsdk.platform;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;

/**
 * Abstraction layer for platform functionality
 */
public abstract class IPlatform<T extends IPlatformLoginHandler> {

    protected static final String DEFAULT_KEY = "default";

    /**
     * Every subclass shares this map. create adds entries and nothing removes them.
     */
    private static final HashMap<String, IPlatform> hashMap = new HashMap<String, IPlatform>();

    public static IPlatform create(String clazz) {
        return create(DEFAULT_KEY, clazz);
    }

    public static IPlatform create(String key, String clazz) {
        // An existing entry wins over clazz: after create("x", "A"), a call to create("x", "B")
        // returns the A instance.
        IPlatform temp = hashMap.get(key);
        if (temp == null) {
            Class<?> classType;

            try {
                classType = Class.forName(clazz);

                // This takes the first entry of getDeclaredConstructors, whose order Java does not
                // fix. The class should therefore declare exactly one constructor, and it must
                // take the single value from Utils.getContext().
                Constructor<?> ctor = classType.getDeclaredConstructors()[0];
                ctor.setAccessible(true);

                // Create a new instance
                temp = (IPlatform)ctor.newInstance(Utils.getContext());

            } catch (IllegalAccessException | InstantiationException | InvocationTargetException | ClassNotFoundException e) {
                Utils.throwException(e);
                temp = new UnknownPlatform();
            } catch (Exception ex) {
                Utils.throwException(ex);
                temp = new UnknownPlatform();
            }
        }

        // Put object to map
        hashMap.put(key, temp);

        return temp;
    }

    public static IPlatform getInstance() {
        return getInstance(DEFAULT_KEY);
    }

    public static IPlatform getInstance(String key) {
        IPlatform temp = hashMap.get(key);
        if (temp == null) {
            Log.w("GTSDK_LOG", "Please call create with key: " + key + " before");
            // The fallback is not put in the map, so each call made before create builds a new
            // no-op object.
            return new UnknownPlatform();
        } else {
            return temp;
        }
    }

    // MARK: public methods
    public abstract void updateSession(UserInfo user, LoginListener listener);

    public abstract void startNewSession(HashMap<String, String> userInfo);

    public abstract void logOut();

    public abstract void getProfile(UserInfo user,
                                    LoginListener loginListener,
                                    final SocialListener<HashMap<String, Object>> socialListener);

    public abstract void setSupportedSocialChannel(ArrayList<ArrayList<String>> channel);

    public abstract void setLocale(String locale);

    public abstract void trackingEvent(String event, HashMap<String, String> params);

    abstract public void authenticate(T request);
}
