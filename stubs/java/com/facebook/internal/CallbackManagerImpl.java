/*
 * Stand-in for the Facebook SDK's CallbackManagerImpl: routes an activity result, by request code,
 * to the callback that LoginManager, ShareDialog or GameRequestDialog registered. The stand-in's
 * login and dialogs answer at once through deliverResult, which hands their result to the
 * activity's own onActivityResult, as the SDK's activity would when it finishes; the app then
 * passes it on to its CallbackManager.
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookException;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public synchronized void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    public synchronized void unregisterCallback(int requestCode) {
        callbacks.remove(requestCode);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    /** Posts the result to activity.onActivityResult on the main thread. */
    public static void deliverResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        if (activity == null) {
            throw new FacebookException("The Facebook stand-in needs an Activity to return its result to");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    method.setAccessible(true);
                    method.invoke(activity, requestCode, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new FacebookException(e.getMessage());
                }
            }
        });
    }
}
