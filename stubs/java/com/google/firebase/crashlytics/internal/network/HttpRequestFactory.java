/*
 * Stand-in for firebase-crashlytics' HttpRequestFactory, given to the settings controller. The
 * settings and report servers are not rebuilt, so it makes no requests and has no members.
 */
package com.google.firebase.crashlytics.internal.network;

public class HttpRequestFactory {
}
