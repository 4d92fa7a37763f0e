/*
 * A tap on an entry of the open event button row: its position in the row (0 is the toggle), its
 * view and the row's layout parameters.
 */
package vng.com.gtsdk.core.view.eventbutton;

import android.view.View;
import android.widget.FrameLayout;

public interface OnExpandableItemClickListener {
    void onExpandableItemClickListener(int index, View view, FrameLayout.LayoutParams params);
}
