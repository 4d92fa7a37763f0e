/*
 * Stand-in for firebase-crashlytics' AnalyticsDeferredProxy: wraps the deferred Analytics
 * connector and hands the core its breadcrumb source and event logger. This stand-in records no
 * breadcrumbs and logs no analytics events, so both are this proxy.
 */
package com.google.firebase.crashlytics;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.inject.Deferred;

public class AnalyticsDeferredProxy implements BreadcrumbSource, AnalyticsEventLogger {
    private final Deferred<AnalyticsConnector> analyticsConnectorDeferred;

    public AnalyticsDeferredProxy(Deferred<AnalyticsConnector> analyticsConnectorDeferred) {
        this.analyticsConnectorDeferred = analyticsConnectorDeferred;
    }

    public BreadcrumbSource getDeferredBreadcrumbSource() {
        return this;
    }

    public AnalyticsEventLogger getAnalyticsEventLogger() {
        return this;
    }
}
