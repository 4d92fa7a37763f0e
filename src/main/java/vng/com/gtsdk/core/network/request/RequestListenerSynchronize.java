/*
 * Outcome of a SynchronizeBlock request.
 */
package vng.com.gtsdk.core.network.request;

public interface RequestListenerSynchronize<O> {
    void success(O object);

    void fail(Error error);
}
