/*
 * Stand-in for the IronSource SDK's InitializationListener: told when init has finished.
 */
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
