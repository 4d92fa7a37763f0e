/*
 * Stand-in for firebase-crashlytics' AnalyticsEventLogger: the type of the event logger the core
 * is given. This stand-in logs no analytics events, so it has no members.
 */
package com.google.firebase.crashlytics.internal.analytics;

public interface AnalyticsEventLogger {
}
