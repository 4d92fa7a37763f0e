/*
 * A failed bootstrap request that still carries the configuration cached by an earlier success.
 */
package vng.com.gtsdk.core.network.request;

import vng.com.gtsdk.core.model.BootInfo;

public class RequestBootstrapErrorSynchronize extends Error {
    private final BootInfo bootInfo;

    public RequestBootstrapErrorSynchronize(BootInfo bootInfo) {
        super("Bootstrap request failed; using the cached configuration");
        this.bootInfo = bootInfo;
    }

    public BootInfo getBootInfo() {
        return bootInfo;
    }
}
