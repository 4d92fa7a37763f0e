/*
 * Stand-in for firebase-crashlytics' ExecutorUtils: single-thread executors on named daemon
 * threads.
 */
package com.google.firebase.crashlytics.internal.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorUtils {
    private ExecutorUtils() {
    }

    /**
     * This stub, unlike the library, adds no shutdown hook.
     */
    public static ExecutorService buildSingleThreadExecutorService(String name) {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }
}
