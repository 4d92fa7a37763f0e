/*
 * The store a user's purchases go through; its ordinal is what UserInfo stores.
 */
package vng.com.gtsdk.core.enums;

public enum Store {
    GOOGLE
}
