/*
 * One entry of the floating event button, as the game hands it to EventButton.show: its place in
 * the row (index, a number), whether it shows ("true"), the page it opens (link), or, with
 * timeStamp "-1", the customer-support page. EventButton puts a first entry (isFirst) in front:
 * the button that opens and closes the row.
 */
package vng.com.gtsdk.core.view.eventbutton;

public class EventButtonItem {
    public String index;
    public String show;
    public boolean isFirst;
    public String timeStamp;
    public String link;
}
