/*
 * Shows one floating, expandable event button over an activity and opens a web page when one of
 * its items is tapped. show copies and sorts the supplied items, drops hidden ones, puts a toggle
 * entry at position 0, removes any selector already attached and attaches the new one to the
 * activity content with the requested gravity. init builds the selector, sets up a five-second
 * timer that starts on each collapse and is cancelled on expand, and sends each click either to a
 * support page URL built from the current user or to the item's own link. One static selector
 * field is shared by show, hide, init and every listener.
 */
package vng.com.gtsdk.core.view.eventbutton;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.enums.EEventButtonPosition;
import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;

public class EventButton {
    /**
     * Created when the class loads, so getInstance only returns it. The selector field is static,
     * so it is shared no matter which instance calls show or hide.
     */
    private static EventButton singleObject = new EventButton();
    /**
     * Holds the one selector currently shown, or null after hide. show, hide, the timer and the
     * listeners all read it at the moment they run.
     */
    private static ExpandableSelector sizesExpandableSelector;

    public static synchronized EventButton getInstance() {

        return singleObject;
    }


    public void show(final Activity activity, EEventButtonPosition _eventButtonPosition, ArrayList<EventButtonItem> items) {
        // Works on a copy, so the sort, the filtering and the inserted toggle entry leave the
        // caller's list unchanged.
        ArrayList<EventButtonItem> listbutton = new ArrayList<>(items);
        // Sorts items by index parsed as an int, in ascending order. For example, "3", "1", "2"
        // become 1, 2, 3. Each index must parse, or parseInt throws NumberFormatException.
        Collections.sort(listbutton, new Comparator<EventButtonItem>() {
            //-1 : <
            //1 : >
            //0: =
            public int compare(EventButtonItem obj1, EventButtonItem obj2) {

                return Integer.parseInt(obj1.index) < Integer.parseInt(obj2.index) ? -1 : Integer.parseInt(obj1.index) > Integer.parseInt(obj2.index) ? 1 : 0;
            }
        });
        // Keeps only items whose show is "true" in any letter case. After a removal, i-- checks
        // the same slot again, because the next item shifts into it. For example, [false, false,
        // true] removes the first two at index 0 and keeps the third.
        for (int i = 0 ; i < listbutton.size(); i++){
            if (!listbutton.get(i).show.equalsIgnoreCase("true")){
                listbutton.remove(i);
                i--;
            }
        }
        // This placeholder at position 0 is the toggle. The click handler treats index 0 as
        // collapse, and every other click index points to the same position in listbutton.
        EventButtonItem firstItem = new EventButtonItem();
        firstItem.isFirst = true;
        listbutton.add(0, firstItem);
        // Detaches a selector left by an earlier show, so only one is attached at a time.
        if (sizesExpandableSelector != null) {
            ViewGroup vg = (ViewGroup) (sizesExpandableSelector.getParent());
            if (vg != null) {
                vg.removeView(sizesExpandableSelector);
            }
            sizesExpandableSelector = null;
        }
        // The view fills its parent and only the gravity changes by position. init gets the same
        // gravity, plus mode 2 for the right-side positions and mode 1 for the others.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        switch (_eventButtonPosition) {
            case TOP_LEFT:
                params.gravity = Gravity.LEFT | Gravity.TOP;
                params.gravity = Gravity.LEFT | Gravity.TOP;
                init(activity, listbutton, Gravity.LEFT | Gravity.TOP, 1);
                break;
            case TOP_CENTER:
                params.gravity = Gravity.CENTER | Gravity.TOP;
                params.gravity = Gravity.CENTER | Gravity.TOP;
                init(activity, listbutton, Gravity.CENTER | Gravity.TOP, 1);
                break;
            case TOP_RIGHT:
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                init(activity, listbutton, Gravity.RIGHT | Gravity.TOP, 2);
                break;
            case RIGHT_CENTER:
                params.gravity = Gravity.RIGHT | Gravity.CENTER;
                params.gravity = Gravity.RIGHT | Gravity.CENTER;
                init(activity, listbutton, Gravity.RIGHT | Gravity.CENTER, 2);
                break;
            case BOTTOM_RIGHT:
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                init(activity, listbutton, Gravity.RIGHT | Gravity.BOTTOM, 2);
                break;
            case BOTTOM_CENTER:
                params.gravity = Gravity.CENTER | Gravity.BOTTOM;
                params.gravity = Gravity.CENTER | Gravity.BOTTOM;
                init(activity, listbutton, Gravity.CENTER | Gravity.BOTTOM, 1);
                break;
            case BOTTOM_LEFT:
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                init(activity, listbutton, Gravity.LEFT | Gravity.BOTTOM, 1);
                break;
            case LEFT_CENTER:
                params.gravity = Gravity.LEFT | Gravity.CENTER;
                params.gravity = Gravity.LEFT | Gravity.CENTER;
                init(activity, listbutton, Gravity.LEFT | Gravity.CENTER, 1);
                break;

            // Any other position falls back to bottom-right with mode 2.
            default:
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                init(activity, listbutton, Gravity.RIGHT | Gravity.BOTTOM, 2);

        }


        // This must come after init, because init is what assigns sizesExpandableSelector.
        activity.addContentView(sizesExpandableSelector, params);

        // close item khi nhấn ngoài phạm vi đối tượng
        View decView = (View) (sizesExpandableSelector.getParent().getParent());
        // The listener sits on the parent of the container that addContentView attached the
        // selector to. On ACTION_DOWN it collapses an expanded selector, then returns false so the
        // touch still reaches other views.
        decView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (sizesExpandableSelector != null && sizesExpandableSelector.isExpanded()) {
                        sizesExpandableSelector.collapse();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Removes and forgets the selector. After this, the timer's onFinish finds null and does
     * nothing.
     */
    public void hide() {
        if (sizesExpandableSelector != null) {
            ViewGroup vg = (ViewGroup) (sizesExpandableSelector.getParent());
            vg.removeView(sizesExpandableSelector);
            sizesExpandableSelector = null;
        }
    }

    private void init(final Activity mActivity, final ArrayList<EventButtonItem> listbutton, int _gravity, int mode) {
        
        // Replaces the static field. The listeners below read that field when they run, not this
        // particular instance.
        sizesExpandableSelector = new ExpandableSelector(mActivity, null);
        // Fires once, 5000 ms after start, and ignores the ticks. onCollapse starts it and
        // onExpand cancels it, so ExpandableItemInVisible runs only if the selector stays
        // collapsed for five seconds.
        CountDownTimer t = new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (sizesExpandableSelector != null) {
                    sizesExpandableSelector.ExpandableItemInVisible();
                }
            }
        };
        sizesExpandableSelector.showExpandableItems(listbutton, _gravity, mode, true);
        sizesExpandableSelector.setOnExpandableItemClickListener(new OnExpandableItemClickListener() {
            @Override
            public void onExpandableItemClickListener(int index, View view, FrameLayout.LayoutParams params) {
                // Index 0 is the toggle entry that show inserts.
                if (index == 0){
                    sizesExpandableSelector.collapse();
                }else  if (listbutton.get(index).timeStamp.equalsIgnoreCase("-1")){
                    String url = getCustomerSuppoertLink(mActivity, "", "", "", "", "");
                    // The notification page opens only once MainActivity reports onReady.
                    // Completing it calls GTSDK.shared.close(), and errors are ignored.
                    MainActivity.show(mActivity, new MainActivity.MainActivityStatus() {
                        @Override
                        public void onReady() {
                            GTLoginManager.showUserNotification(url, new UserNotificationListener() {
                                @Override
                                public void onComplete() {
                                    GTSDK.shared.close();
                                }

                                @Override
                                public void onError(Error error) {

                                }
                            });
                        }
                    });
                }else {
                    // Any other item opens its own link through the same MainActivity and
                    // notification sequence.
                    String url = listbutton.get(index).link;
                    MainActivity.show(mActivity, new MainActivity.MainActivityStatus() {
                        @Override
                        public void onReady() {
                            GTLoginManager.showUserNotification(url, new UserNotificationListener() {
                                @Override
                                public void onComplete() {
                                    GTSDK.shared.close();
                                }

                                @Override
                                public void onError(Error error) {

                                }
                            });
                        }
                    });
                }


            }
        });
        sizesExpandableSelector.setExpandableSelectorListener(new ExpandableSelectorListener() {
            @Override
            public void onCollapse() {
                t.start();
            }

            @Override
            public void onExpand() {
                // Expanding makes the items visible again and stops any pending timer, so they are
                // not hidden while open.
                sizesExpandableSelector.ExpandableItemVisible();
                t.cancel();
            }

            @Override
            public void onCollapsed() {

            }

            @Override
            public void onExpanded() {

            }
        });
        // The selector starts in the ExpandableItemInVisible state until it is first expanded.
        if (sizesExpandableSelector != null) {
            sizesExpandableSelector.ExpandableItemInVisible();
        }



    }

    /**
     * roleName, level, guild, content and serverID are appended as given. The only caller here
     * passes empty strings for all five.
     */
    private String getCustomerSuppoertLink(Activity activity, String roleName, String level, String guild, String content, String serverID) {
        // Seconds since the epoch; for example, 1234567890123 ms gives "1234567890". The same
        // value goes into sig and into the ts parameter.
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // sig comes from nH.a over userId, account type and timestamp, in that order.
        String sig = nH.a(new String[]{GTSDK.currentUserInfo().userId, String.valueOf(GTSDK.currentUserInfo().type), timeStamp});
        return Utils.getRootURL() + "/?do=Cskh.show&token=" + GTSDK.currentUserInfo().tokenForBusiness + "&accType=" + GTSDK.currentUserInfo().type + "&userId=" + GTSDK.currentUserInfo().userId + "&os=android&packageName=" + Utils.getContext().getApplicationContext().getPackageName() + "&deviceId=" + DeviceUtil.getUniqueDeviceID(activity) + "&rolename=" + roleName + "&level=" + level + "&guild=" + guild + "&content=" + content + "&serverid=" + serverID + "&sig=" + sig + "&ts=" + timeStamp + "&gameID=" + GTSDK.shared.gameInfo.gameID;


    }

}
