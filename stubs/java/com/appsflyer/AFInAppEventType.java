/*
 * Stand-in for the AppsFlyer SDK's AFInAppEventType: the event names the project uses.
 */
package com.appsflyer;

public interface AFInAppEventType {
    String PURCHASE = "af_purchase";
}
