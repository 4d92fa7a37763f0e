/*
 * Sends game analytics events to up to three web sockets and, when they are present, to the
 * Facebook and Firebase SDK loggers and a platform tracker. One instance is kept in a static field
 * and created by init, sendEvent or getInstance. Only the Context constructor creates the loggers,
 * so if getInstance creates the instance first, every logger-guarded Facebook method does nothing.
 * Facebook and Firebase events mostly pass through facebookCustomEvent or firebaseCustomEvent.
 * These stamp the Bundle with EventType and an app ID, convert it to JSON for the matching socket,
 * then hand it to the logger. stop disconnects all sockets.
 */
package vng.com.gtsdk.core.analytic;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.math.MathContext;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.core.socket.GTWebSocket;
import vng.com.gtsdk.platform.IPlatform;

public class GTAnalytics {

    /**
     * Public and mutable; init overwrites it unconditionally, while sendEvent and getInstance only
     * fill it when null.
     */
    public static GTAnalytics instance;
    private AppEventsLogger facebookAnalytics = null;
    private FirebaseAnalytics firebaseAnalytics = null;
    /**
     * Keyed "socketSDK", "socketFacebook" and "socketFirebase". A value is null when its token was
     * empty, so every sender null-checks the entry before use.
     */
    private HashMap<String, GTWebSocket> sockets = new HashMap<>();

    /**
     * Builds sockets only; both logger fields stay null for the life of an instance made here.
     */
    private GTAnalytics() {
        try {
            // The puts run in order, so an exception from one socket's setup skips the later keys.
            // For example, a null token throws from isEmpty, and the later get calls then return
            // null.
            sockets.put("socketSDK", initSocketSDK("/sdk", GTSDK.shared.gameInfo.clientToken));
            sockets.put("socketFacebook", initSocketSDK("/sdk-facebook", GTSDK.shared.gameInfo.facebookClientToken));
            sockets.put("socketFirebase", initSocketSDK("/sdk-google", GTSDK.shared.gameInfo.googleFirebaseClientToken));
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same socket setup as the no-argument constructor, then the loggers that need a Context.
     */
    private GTAnalytics(Context context) {
        try {
            sockets.put("socketSDK", initSocketSDK("/sdk", GTSDK.shared.gameInfo.clientToken));
            sockets.put("socketFacebook", initSocketSDK("/sdk-facebook", GTSDK.shared.gameInfo.facebookClientToken));
            sockets.put("socketFirebase", initSocketSDK("/sdk-google", GTSDK.shared.gameInfo.googleFirebaseClientToken));
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each logger is created only when Utils.isClass accepts the class name; otherwise its
        // field stays null and the matching SDK calls are skipped.
        if (Utils.isClass("com.facebook.appevents.AppEventsLogger")) {
            facebookAnalytics = AppEventsLogger.newLogger(context);
        }
        if (Utils.isClass("com.google.firebase.analytics.FirebaseAnalytics")) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    /**
     * Despite its name this sends nothing. It returns the shared instance, building it with the
     * Context only when none exists, so an instance made earlier by getInstance is returned
     * without loggers.
     */
    public static GTAnalytics sendEvent(Context context) {
        if (instance == null) {
            instance = new GTAnalytics(context);
        }
        return instance;
    }

    /**
     * Builds a Context-less instance if none exists, which leaves both loggers null.
     */
    public static GTAnalytics getInstance() {
        if (instance == null) {
            instance = new GTAnalytics();
        }
        return instance;
    }

    /**
     * Always replaces the instance; it does not call stop, so the previous instance's sockets are
     * not disconnected here.
     */
    public static void init(Context mContext) {
        instance = new GTAnalytics(mContext);
    }

    /**
     * The mode is passed to setMode, for example "/sdk-facebook" for the Facebook socket. The
     * socket is initialised and connected right away. An empty token returns null, and a null
     * token throws instead.
     */
    private GTWebSocket initSocketSDK(String mode, String token) throws Exception {

        Log.d("GTSDK_Socket", "initSocketSDK");
        GTWebSocket socket = null;
        if (!token.isEmpty()) {
            socket = new GTWebSocket();
            socket.setMode(mode);
            socket.setToken(token);
            socket.init();
            socket.connect();
        } else {
            Log.d("GTSDK_Socket", "Token is empty, please check your key in GTSDK.json");
        }
        return socket;
    }

    //region event facebook analytic
    public void facebookCustomEvent(String eventName, Bundle params) {

        // Mutates the caller's Bundle. EventType is overwritten with eventName, so the wrapper's
        // "joinGroup" becomes "join_group" before sending. An empty name only logs; a null name
        // throws.
        if (!eventName.isEmpty()) {
            params.putString("EventType", eventName);
            // The Facebook app ID is added twice, under two keys, and only when the "Facebook"
            // module exists and has a non-empty ID.
            SocialModule socialModule = GTSocialManager.shared.getModule("Facebook");
            if (socialModule != null) {
                String socialAppID = socialModule.socialAppID;
                if (!TextUtils.isEmpty(socialAppID)) {
                    params.putString("fb_facebook_id", socialAppID);
                    params.putString("vng_ge_facebook_id", socialAppID);
                }
            }
            // The socket send does not depend on facebookAnalytics. Events from the Bundle
            // wrappers therefore still reach the socket when the SDK logger is absent.
            if (sockets.get("socketFacebook") != null) {
                sockets.get("socketFacebook").sendMessage(Utils.convertBundleToJson(params));
            }

            if (facebookAnalytics != null) {
                facebookAnalytics.logEvent(eventName, params);
            }

        } else {
            Log.d("VNGLog", "FA  can't send because eventNAME  is empty");
        }
    }

    /**
     * The EventType put here is overwritten inside facebookCustomEvent, so only "join_group" is
     * sent; the same holds for the other Bundle wrappers below.
     */
    public void facebookEventJoinGroup(Bundle bundle) {
        bundle.putString("EventType", "joinGroup");
        facebookCustomEvent("join_group", bundle);
    }


    public void facebookEventLogin(Bundle bundle) {
        bundle.putString("EventType", "login");
        facebookCustomEvent("login", bundle);
    }


    public void facebookEventTutorialBegin(Bundle bundle) {
        bundle.putString("EventType", "tutorialBegin");
        facebookCustomEvent("tutorial_begin", bundle);
    }

    public void facebookEventTutorialComplete(Bundle bundle) {
        bundle.putString("EventType", "tutorialComplete");
        facebookCustomEvent("tutorial_complete", bundle);
    }

    public void facebookEventLevelUp(Bundle bundle) {
        bundle.putString("EventType", "levelUp");
        facebookCustomEvent("level_up", bundle);
    }


    public void facebookEventEarnVirtualCurrency(Bundle bundle) {
        bundle.putString("EventType", "earnVirtualCurrency");
        facebookCustomEvent("earn_virtual_currency", bundle);
    }

    public void facebookEventSpendVirtualCurrency(Bundle bundle) {
        bundle.putString("EventType", "spendVirtualCurrency");
        facebookCustomEvent("spend_virtual_currency", bundle);
    }


    /**
     * Guarded by facebookAnalytics, so without the SDK logger this event reaches neither the SDK
     * nor the socket, unlike the Bundle wrappers.
     */
    public void facebookEventAchievedLevel(String roleId, String serverId, String fb_level) {

        if (facebookAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("fb_level", fb_level);
            params.putString("game_role_id", roleId);
            params.putString("game_server_id", serverId);
            // getUserID yields "" when no user is logged in, so the key is always present.
            params.putString("vng_ge_user_id", getUserID());
            facebookCustomEvent("fb_mobile_level_achieved", params);
        }


    }

    /**
     * Takes the user ID from the caller instead of getUserID; a null userId is put as null.
     */
    public void facebookEventCompletedRegistration(String registrationMethod, String userId) {

        if (facebookAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("fb_registration_method", registrationMethod);
            params.putString("vng_ge_user_id", userId);
            facebookCustomEvent("fb_mobile_complete_registration", params);
        }


    }

    /**
     * @param roleId
     * @param serverId
     * @param isSuccessFull: True is success / false is fail
     */
    public void facebookEventCompletedTurorial(String roleId, String serverId, boolean isSuccessFull) {

        if (facebookAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("fb_content_id", roleId);
            // The boolean is sent as the string "1" or "0"; fb_content_id is filled with the role
            // ID.
            params.putString("fb_success", isSuccessFull ? "1" : "0");
            params.putString("game_role_id", roleId);
            params.putString("game_server_id", serverId);
            params.putString("vng_ge_user_id", getUserID());
            facebookCustomEvent("fb_mobile_tutorial_completion", params);
        }
    }


    /**
     * @param roleId
     * @param serverId
     * @param description : Eg Master chef
     */
    public void facebookEventUnlockedAchievement(String roleId, String serverId, String description) {

        if (facebookAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("fb_description", description);
            params.putString("game_role_id", roleId);
            params.putString("game_server_id", serverId);
            params.putString("vng_ge_user_id", getUserID());
            facebookCustomEvent("fb_mobile_achievement_unlocked", params);
        }
    }


    /**
     * @param contentId    : bow_basic
     * @param valueToSum   : 2.5
     * @param currency     : VND
     */
    public void facebookEventInitiatedCheckout(String contentId, double valueToSum, String currency) {

        // Bypasses facebookCustomEvent, so it builds EventType and the Facebook ID itself and
        // passes valueToSum to the SDK as the event value.
        if (facebookAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("fb_content_id", contentId);
            params.putString("fb_content_type", "IAP");
            params.putString("fb_num_items", "1");
            params.putString("fb_payment_info_available", "1");
            params.putString("fb_currency", currency);
            params.putString("vng_ge_user_id", getUserID());
            params.putString("EventType", "fb_mobile_initiated_checkout");

            SocialModule socialModule = GTSocialManager.shared.getModule("Facebook");
            if (socialModule != null) {
                String socialAppID = socialModule.socialAppID;
                if (!TextUtils.isEmpty(socialAppID)) {
                    params.putString("fb_facebook_id", socialAppID);
                    params.putString("vng_ge_facebook_id", socialAppID);
                }
            }

            facebookAnalytics.logEvent("fb_mobile_initiated_checkout", valueToSum, params);
            // fb_price is added after the SDK call, so only the socket JSON carries it. For
            // example, 2.5 becomes "2.5".
            params.putString("fb_price", String.valueOf(valueToSum));

            if (sockets.get("socketFacebook") != null) {
                sockets.get("socketFacebook").sendMessage(Utils.convertBundleToJson(params));
            }
        }
    }


    /**
     * @param contentId    : bow_basic
     * @param valueToSum   : 2.5
     * @param currencyCode : VND
     */
    public void facebookEventPurchased(String contentId, double valueToSum, String currencyCode) {

        if (facebookAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("fb_num_items", "1");
            params.putString("fb_content_type", "IAP");
            params.putString("fb_content_id", contentId);
            params.putString("fb_currency", currencyCode);
            params.putString("vng_ge_user_id", getUserID());
            params.putString("EventType", "fb_mobile_purchase");

            SocialModule socialModule = GTSocialManager.shared.getModule("Facebook");
            if (socialModule != null) {
                String socialAppID = socialModule.socialAppID;
                if (!TextUtils.isEmpty(socialAppID)) {
                    params.putString("fb_facebook_id", socialAppID);
                    params.putString("vng_ge_facebook_id", socialAppID);
                }
            }
            // DECIMAL64 rounds the double to 16 significant digits. Currency.getInstance throws
            // for a code that is not a supported ISO 4217 currency, and nothing here catches it,
            // so the socket send is skipped.
            BigDecimal logPrice = new BigDecimal(valueToSum, MathContext.DECIMAL64);
            Currency sumCurrency = Currency.getInstance(currencyCode);
            facebookAnalytics.logPurchase(logPrice, sumCurrency, params);

            // As in checkout, the price goes into the socket JSON only, after logPurchase has used
            // the Bundle.
            params.putString("fb_price", String.valueOf(valueToSum));
            if (sockets.get("socketFacebook") != null) {
                sockets.get("socketFacebook").sendMessage(Utils.convertBundleToJson(params));
            }
        }

    }


    /**
     * Content ID and type are forwarded as given, together with role, server and the current user
     * ID.
     */
    public void facebookEventSpentCredits(String roleId, String serverId, String contentID, String contentType) {
        if (facebookAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("fb_content_id", contentID);
            params.putString("fb_content_type", contentType);

            params.putString("game_role_id", roleId);
            params.putString("game_server_id", serverId);
            params.putString("vng_ge_user_id", getUserID());

            facebookCustomEvent("fb_mobile_spent_credits", params);
        }
    }

    //endregion


    private String getUserID() {
        // Returns "" rather than null when there is no current user or its ID is empty.
        UserInfo loginInfo = GTSDK.currentUserInfo();
        String userId = "";
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.userId)) {
            userId = loginInfo.userId;
        }
        return userId;
    }


    //region firebase
    public void firebaseEventJoinGroup(Bundle bundle) {
        // Each Firebase wrapper checks the class on every call. If the check fails, nothing is
        // sent, not even to the socket, and the EventType put here is overwritten downstream
        // anyway.
        bundle.putString("EventType", "joinGroup");
        if (Utils.isClass("com.google.firebase.analytics.FirebaseAnalytics")) {
            firebaseCustomEvent("join_group", bundle);
        }
    }


    public void firebaseEventLogin(Bundle bundle) {
        bundle.putString("EventType", "login");
        if (Utils.isClass("com.google.firebase.analytics.FirebaseAnalytics")) {
            firebaseCustomEvent("login", bundle);
        }
    }


    public void firebaseEventTutorialBegin(Bundle bundle) {
        bundle.putString("EventType", "tutorialBegin");
        if (Utils.isClass("com.google.firebase.analytics.FirebaseAnalytics")) {
            firebaseCustomEvent("tutorial_begin", bundle);
        }
    }

    public void firebaseEventTutorialComplete(Bundle bundle) {
        bundle.putString("EventType", "tutorialComplete");
        if (Utils.isClass("com.google.firebase.analytics.FirebaseAnalytics")) {
            firebaseCustomEvent("tutorial_complete", bundle);
        }
    }

    public void firebaseEventLevelUp(Bundle bundle) {
        bundle.putString("EventType", "levelUp");
        if (Utils.isClass("com.google.firebase.analytics.FirebaseAnalytics")) {
            firebaseCustomEvent("level_up", bundle);
        }
    }


    public void firebaseEventEarnVirtualCurrency(Bundle bundle) {
        bundle.putString("EventType", "earnVirtualCurrency");
        if (Utils.isClass("com.google.firebase.analytics.FirebaseAnalytics")) {
            firebaseCustomEvent("earn_virtual_currency", bundle);
        }
    }

    public void firebaseEventSpendVirtualCurrency(Bundle bundle) {
        bundle.putString("EventType", "spendVirtualCurrency");
        if (Utils.isClass("com.google.firebase.analytics.FirebaseAnalytics")) {
            firebaseCustomEvent("spend_virtual_currency", bundle);
        }
    }


    /**
     * Same flow as facebookCustomEvent: EventType is overwritten with eventName, the Firebase IDs
     * are added, the JSON goes to the socket, and then the SDK logger receives the event.
     */
    public void firebaseCustomEvent(String eventName, Bundle params) {
        if (!eventName.isEmpty()) {
            params.putString("EventType", eventName);
            // Utils.getFirebaseID is called again for each put, so all three calls should return
            // the same value for the keys to agree.
            String firebase_id = Utils.getFirebaseID();
            if (!TextUtils.isEmpty(firebase_id)) {
                params.putString("frb_firebase_id", Utils.getFirebaseID());
                params.putString("vng_ge_firebase_id", Utils.getFirebaseID());
            }
            // Added unconditionally, whatever Utils.firebaseAppInstanceId currently holds.
            params.putString("frb_firebase_app_instance_id", Utils.firebaseAppInstanceId);
            if (sockets.get("socketFirebase") != null) {
                sockets.get("socketFirebase").sendMessage(Utils.convertBundleToJson(params));
            }

            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(eventName, params);
            }
        } else {
            Log.d("VNGLog", "FA  can't send because eventNAME  is empty");
        }


    }
    //endregion


    //region GGID

    public void ggidCustomEvent(String eventName, HashMap<String, String> params) {
        // GGID events go only to the platform tracker; no socket or SDK logger is involved.
        IPlatform.getInstance().trackingEvent(eventName, params);
    }

    /**
     * Only the six listed codes map to an event. Any other value, such as 2, leaves event null and
     * sends nothing. For example, 5 sends the code of CLICK_GUEST_LOGIN_BTN.
     */
    public void ggidTrackLoginBtnClicked(int type) {
        EventName event = null;
        // type is the login provider code
        switch (type) {
            case 5:
                event = EventName.CLICK_GUEST_LOGIN_BTN;
                break;
            case 10:
                event = EventName.CLICK_GGID_LOGIN_BTN;
                break;
            case 1:
                event = EventName.CLICK_FB_LOGIN_BTN;
                break;
            case 7:
                event = EventName.CLICK_APPLE_LOGIN_BTN;
                break;
            case 3:
                event = EventName.CLICK_GOOGLE_LOGIN_BTN;
                break;
            case 4:
                event = EventName.CLICK_ZING_LOGIN_BTN;
                break;
        }
        if (event != null) {
            // Login button events carry no parameters, only the enum's code as the event name.
            ggidCustomEvent(event.eventName(), new HashMap<>());
        }
    }

    //endregion


    public void sendLogDPSDK(JSONObject messageObject) {
        if (sockets == null) return;
        // The JSON object is sent as given, with no added IDs, and is dropped when the "/sdk"
        // socket was not created.
        if (sockets.get("socketSDK") != null) {
            sockets.get("socketSDK").sendMessage(messageObject);
        }
    }

    public void stop() {
        Log.d("GTSDK_Socket", "GTSocket :  onStop");
        // Disconnects every non-null socket but keeps the map entries and the instance, so later
        // getInstance calls return this same instance.
        for (Map.Entry<String, GTWebSocket> entry : sockets.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().disconnect();
            }
        }
    }


    /*
     *@Deprecated method
     * */

    @Deprecated
    public void joinGroup(Bundle bundle) {
        // The deprecated methods below all forward to the Firebase variants only; nothing goes to
        // Facebook or GGID.
        firebaseEventJoinGroup(bundle);
    }

    @Deprecated
    public void login(Bundle bundle) {
        firebaseEventLogin(bundle);
    }


    @Deprecated
    public void tutorialBegin(Bundle bundle) {
        firebaseEventTutorialBegin(bundle);
    }

    @Deprecated
    public void tutorialComplete(Bundle bundle) {
        firebaseEventTutorialComplete(bundle);
    }


    @Deprecated
    public void levelUp(Bundle bundle) {
        firebaseEventLevelUp(bundle);
    }

    @Deprecated
    public void spendVirtualCurrency(Bundle bundle) {
        firebaseEventSpendVirtualCurrency(bundle);
    }


    @Deprecated
    public void earnVirtualCurrency(Bundle bundle) {
        firebaseEventEarnVirtualCurrency(bundle);
    }


    @Deprecated
    public void customEvent(String eventName, Bundle params) {
        // The same checks apply as in firebaseCustomEvent, without the class check made by the
        // named Firebase wrappers.
        firebaseCustomEvent(eventName, params);
    }

}
