/*
 * Shows the floating event button on the game activity with three items and walks through its
 * behaviour. It checks the selector attached to the content view, the order and visibility of the
 * buttons, expanding and collapsing, and the pages the items open. selectors scans the game's
 * content view for ExpandableSelector children. entries reverses a selector's first row so that
 * index 0 is the main button. Link and support clicks are checked through sdkScreen and loadedUrl,
 * which give the SDK's activity and the URL it loaded.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.enums.EEventButtonPosition;
import vng.com.gtsdk.core.view.eventbutton.EventButton;
import vng.com.gtsdk.core.view.eventbutton.EventButtonItem;
import vng.com.gtsdk.core.view.eventbutton.ExpandableSelector;

/**
 * C13: the floating event button over the game: it opens to the items to show, in their order;
 * a link item opens its page and the customer-support item its signed page in the SDK's screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventButtonTest extends SdkTestCase {

    @Test
    public void buttonOpensItsItemsWhichOpenTheirPages() throws Exception {
        logIn("6006", 5);
        // Only the two items with show "true" appear, ordered by index: "1" becomes "Event 1", and
        // "2", which has no link, becomes the "Support" entry.
        ArrayList<EventButtonItem> items = new ArrayList<>(Arrays.asList(
                item("2", "true", "-1", null), item("3", "false", "0", "https://game.example/policy/privacy"),
                item("1", "true", "0", "https://game.example/policy/terms")));
        EventButton.getInstance().show(game, EEventButtonPosition.TOP_LEFT, items);
        // Showing again at another position must still leave exactly one selector, as checked
        // next.
        EventButton.getInstance().show(game, EEventButtonPosition.BOTTOM_RIGHT, items);
        List<ExpandableSelector> shown = selectors();
        assertEquals(1, shown.size());
        List<Button> entries = entries(shown.get(0));
        assertEquals(Arrays.asList("Events", "Event 1", "Support"), entries.stream().map(b -> b.getText().toString()).collect(Collectors.toList()));
        // While collapsed, the item entry is gone and the main button is drawn at half opacity.
        assertEquals(View.GONE, entries.get(1).getVisibility());
        assertEquals(0.5f, entries.get(0).getAlpha(), 0.01);

        // Clicking the main button expands the selector and makes the item entries visible.
        entries.get(0).performClick();
        assertTrue(shown.get(0).isExpanded());
        assertEquals(View.VISIBLE, entries.get(1).getVisibility());
        entries.get(1).performClick();
        // The link item opens the SDK screen on its link. Closing it finishes that screen, and its
        // controller is torn down before the support item opens another.
        ActivityController<MainActivity> screen = sdkScreen();
        assertEquals("https://game.example/policy/terms", loadedUrl());
        screen.get().findViewById(R.id.btnClose).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();

        // The support item opens a page whose query carries "Cskh.show" and the logged-in user id
        // 6006; statusOf confirms the server answers that URL with 200.
        entries.get(2).performClick();
        sdkScreen();
        Uri support = Uri.parse(loadedUrl());
        assertEquals("Cskh.show", support.getQueryParameter("do"));
        assertEquals("6006", support.getQueryParameter("userId"));
        assertEquals(200, statusOf(support.toString()));

        // A second click on the main button collapses the selector, and hide then removes it from
        // the content view.
        entries.get(0).performClick();
        assertFalse(shown.get(0).isExpanded());
        EventButton.getInstance().hide();
        assertTrue(selectors().isEmpty());
    }

    /**
     * All fields are strings, including show and timeStamp, because EventButtonItem holds them
     * that way.
     */
    private static EventButtonItem item(String index, String show, String timeStamp, String link) {
        EventButtonItem item = new EventButtonItem();
        item.index = index;
        item.show = show;
        item.timeStamp = timeStamp;
        item.link = link;
        return item;
    }

    /**
     * Only direct children of the activity's content view are searched.
     */
    private List<ExpandableSelector> selectors() {
        List<ExpandableSelector> found = new ArrayList<>();
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ExpandableSelector) found.add((ExpandableSelector) content.getChildAt(i));
        }
        return found;
    }

    /** The selector's buttons in item order (its row puts them right to left here). */
    private static List<Button> entries(ExpandableSelector selector) {
        List<Button> buttons = new ArrayList<>();
        ViewGroup row = (ViewGroup) selector.getChildAt(0);
        // Walking from the last child to the first restores item order; for example, the main
        // "Events" button is the row's last child.
        for (int i = row.getChildCount() - 1; i >= 0; i--) buttons.add((Button) row.getChildAt(i));
        return buttons;
    }

}
