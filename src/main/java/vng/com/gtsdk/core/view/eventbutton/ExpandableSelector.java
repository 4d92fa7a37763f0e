/*
 * The floating event button's view: a row of round buttons placed by a gravity inside this
 * full-screen layer. The first entry toggles the row; closed, only it shows. Mode 1 opens the
 * entries to the right of the toggle, mode 2 to its left. Tapping the toggle of a closed row opens
 * it; any tap on an open row goes to the OnExpandableItemClickListener with the entry's position.
 * ExpandableItemInVisible dims the toggle (after a while unused), ExpandableItemVisible restores it.
 */
package vng.com.gtsdk.core.view.eventbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import vng.com.gtsdk.R;

public class ExpandableSelector extends FrameLayout {
    private final LinearLayout row;
    private final ArrayList<View> entries = new ArrayList<>();
    private boolean expanded;
    private OnExpandableItemClickListener itemClickListener;
    private ExpandableSelectorListener selectorListener;

    public ExpandableSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds one button per item, in order; collapsed starts the row closed.
     */
    public void showExpandableItems(ArrayList<EventButtonItem> items, int gravity, int mode, boolean collapsed) {
        row.removeAllViews();
        entries.clear();
        ((LayoutParams) row.getLayoutParams()).gravity = gravity;
        for (int i = 0; i < items.size(); i++) {
            EventButtonItem item = items.get(i);
            Button button = new Button(getContext());
            button.setBackgroundResource(R.drawable.gt_event_button);
            button.setAllCaps(false);
            if (item.isFirst) {
                button.setText(R.string.gt_event_button);
            } else if ("-1".equals(item.timeStamp)) {
                button.setText(R.string.support);
            } else {
                button.setText(getContext().getString(R.string.gt_event_item, item.index));
            }
            final int position = i;
            button.setOnClickListener(v -> onEntryClick(position, v));
            entries.add(button);
            if (mode == 2) {
                row.addView(button, 0);
            } else {
                row.addView(button);
            }
        }
        expanded = !collapsed;
        showEntries();
    }

    private void onEntryClick(int position, View view) {
        if (!expanded) {
            expand();
        } else if (itemClickListener != null) {
            itemClickListener.onExpandableItemClickListener(position, view, (LayoutParams) row.getLayoutParams());
        }
    }

    public void setOnExpandableItemClickListener(OnExpandableItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setExpandableSelectorListener(ExpandableSelectorListener listener) {
        selectorListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void expand() {
        if (selectorListener != null) selectorListener.onExpand();
        expanded = true;
        showEntries();
        if (selectorListener != null) selectorListener.onExpanded();
    }

    public void collapse() {
        if (selectorListener != null) selectorListener.onCollapse();
        expanded = false;
        showEntries();
        if (selectorListener != null) selectorListener.onCollapsed();
    }

    public void ExpandableItemVisible() {
        if (!entries.isEmpty()) entries.get(0).setAlpha(1f);
    }

    public void ExpandableItemInVisible() {
        if (!entries.isEmpty()) entries.get(0).setAlpha(0.5f);
    }

    private void showEntries() {
        for (int i = 1; i < entries.size(); i++) {
            entries.get(i).setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }
}
