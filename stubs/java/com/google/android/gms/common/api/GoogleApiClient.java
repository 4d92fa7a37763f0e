/*
 * Stand-in for Play services' GoogleApiClient (play-services-base, which the sign-in stand-in
 * replaces): holds the APIs and options it was built with; connect connects on the main thread
 * and tells the connection callbacks (one registered while connected is told at once, on the main
 * thread).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final Map<Api<?>, Object> apis;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private boolean connected;
    private boolean connecting;

    private GoogleApiClient(Context context, Map<Api<?>, Object> apis) {
        this.context = context;
        this.apis = apis;
    }

    public Context getContext() {
        return context;
    }

    /** The options this client was built with for api, or null. */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) apis.get(api);
    }

    /**
     * Unlike Play services, where a connection can fail or be suspended, this stub never fails and
     * never calls onConnectionSuspended: one step posted to the main thread marks the client
     * connected and gives each registered callback a null hint, unless disconnect ran first.
     */
    public synchronized void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                List<ConnectionCallbacks> toTell;
                synchronized (GoogleApiClient.this) {
                    if (!connecting) {
                        return;
                    }
                    connecting = false;
                    connected = true;
                    toTell = new ArrayList<>(callbacks);
                }
                for (ConnectionCallbacks callback : toTell) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public synchronized void disconnect() {
        connected = false;
        connecting = false;
    }

    public synchronized void registerConnectionCallbacks(final ConnectionCallbacks callback) {
        callbacks.add(callback);
        if (connected) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnected(null);
                }
            });
        }
    }

    public synchronized void unregisterConnectionCallbacks(ConnectionCallbacks callback) {
        callbacks.remove(callback);
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new HashMap<>();

        public Builder(Context context) {
            this.context = context;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, new HashMap<>(apis));
        }
    }
}
