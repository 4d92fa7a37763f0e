/*
 * Lets a request run only once at a time: get keeps one shared instance per subclass, and request
 * runs each call on a new HandlerThread. While one requestAPI call is in flight, later callers
 * wait on monitor and receive the same result or error. Subclasses implement requestAPI and must
 * call success or fail on the listener they are given, because only those calls clear isRunning
 * and wake the waiters.
 */
package vng.com.gtsdk.core.network.request;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.Utils;

public abstract class SynchronizeBlock<O> {
    /**
     * This registry maps each subclass's Class to its single instance and is not synchronized.
     */
    private static HashMap<Object, Object> hashMap = new HashMap<>();
    /**
     * isRunning is true from the moment requestAPI starts until its listener reports success or
     * failure.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);

    protected Object monitor = new Object();
    /**
     * Waiters check result before resultError; a failure clears the result of an earlier success.
     */
    private O result = null;
    private Error resultError = null;

    public static <T extends SynchronizeBlock> T get(Class<T> tClass) {
        try {
            Object result = hashMap.get(tClass);
            if (result != null) return ((T) result);
            // newInstance needs an accessible no-argument constructor; reflection failures are
            // rethrown as RuntimeException.
            T temp = tClass.newInstance();
            hashMap.put(tClass, temp);

            return temp;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        }
    }

    public void request(RequestListenerSynchronize<O> listener, boolean isRetry) {
        Utils.printLog("Request " + this.getClass().getSimpleName());
        HandlerThread mHandlerThread = new HandlerThread("startThread");
        mHandlerThread.start();
        Handler handler = new Handler(mHandlerThread.getLooper());

        handler.post(() -> {
            synchronized (monitor) {
                // isRunning is checked and set while holding monitor, so only one caller can start
                // requestAPI.
                if (isRunning.get()) {
                    // Another request is in flight: wait for it and reuse its outcome
                    try {
                        synchronized (monitor) {
                            // wait releases monitor, which lets the in-flight callback take it,
                            // store its outcome and call notifyAll.
                            monitor.wait();
                            // Waiters are always called back on the main thread, while the first
                            // caller is called back on whichever thread calls success or fail.
                            Utils.runOnMainThread(() -> {
                                if (result != null) {
                                    listener.success(result);
                                } else {
                                    listener.fail(resultError);
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupted wait is reported as a network error instead of the shared
                        // outcome.
                        listener.fail(new Error(ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.networkErrorMessage))));
                    }
                } else {
                    isRunning.set(true);
                    requestAPI(new RequestListenerSynchronize<O>() {
                        @Override
                        public void success(O o) {
                            synchronized (monitor) {
                                isRunning.set(false);
                                // Only this path checks the listener for null; the waiting path
                                // calls it directly.
                                if (listener != null) {
                                    listener.success(o);
                                }
                                result = o;
                                // notifyAll wakes every waiting caller, and each of them then
                                // reads the value stored just above.
                                monitor.notifyAll();
                            }
                        }

                        @Override
                        public void fail(Error error) {
                            synchronized (monitor) {
                                isRunning.set(false);
                                if (listener != null) {
                                    listener.fail(error);
                                }
                                result = null;
                                resultError = error;
                                monitor.notifyAll();
                            }
                        }
                    }, isRetry);
                }
            }
            // The request is under way or answered: the thread has nothing more to run.
            mHandlerThread.quitSafely();
        });
    }

    protected abstract void requestAPI(RequestListenerSynchronize<O> requestListenerSynchronize, boolean isRetry);
}
