/*
 * The event button row opening and closing: onExpand/onCollapse before the entries change,
 * onExpanded/onCollapsed after.
 */
package vng.com.gtsdk.core.view.eventbutton;

public interface ExpandableSelectorListener {
    void onCollapse();

    void onExpand();

    void onCollapsed();

    void onExpanded();
}
