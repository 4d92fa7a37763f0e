/*
 * Pairs each GGID tracking event with a fixed dotted code string; ggidTrackLoginBtnClicked sends
 * that code to the platform tracker in place of the constant's name.
 */
package vng.com.gtsdk.core.analytic;

public enum EventName {

    LOGIN_FORM_SHOWN("01.010.000"),
    CLICK_LANGUAGE_BTN("01.010.001"),
    CLICK_SUPPORT_BTN("01.010.002"),
    CLICK_GGID_LOGIN_BTN("01.010.003"),
    CLICK_ZING_LOGIN_BTN("01.010.004"),
    CLICK_FB_LOGIN_BTN("01.010.005"),
    CLICK_GOOGLE_LOGIN_BTN("01.010.006"),
    CLICK_APPLE_LOGIN_BTN("01.010.007"),
    CLICK_GUEST_LOGIN_BTN("01.010.008"),
    RECEIVE_SUCCESS_RESPONSE("01.011.000.01"),
    RECEIVE_FAILURE_RESPONSE("01.011.000.02");

    private  String eventName;

    EventName(String eventName) {
     this.eventName = eventName;
    }

    /**
     * Returns the code given in the constructor, unchanged; callers use it as the tracked event
     * name.
     */
    public  String eventName() {
        return eventName;
    }
}
