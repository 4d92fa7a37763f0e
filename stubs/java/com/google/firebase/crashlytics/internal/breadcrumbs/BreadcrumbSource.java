/*
 * Stand-in for firebase-crashlytics' BreadcrumbSource: the type of the breadcrumb source the core
 * is given. This stand-in records no breadcrumbs, so it has no members.
 */
package com.google.firebase.crashlytics.internal.breadcrumbs;

public interface BreadcrumbSource {
}
