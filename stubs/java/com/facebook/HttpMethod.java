/*
 * Stand-in for the Facebook SDK's HttpMethod: the method the project's graph requests use.
 */
package com.facebook;

public enum HttpMethod {
    GET
}
