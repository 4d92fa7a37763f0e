/*
 * Shared constants for the SDK: request codes, version strings, storage keys, JSON field names,
 * timing limits and payment type numbers. Other classes read these values, for example the guest
 * counter and last-login keys used by BaseVersionControl, and REQUEST_PARAM_VER passed through
 * AI.prt in recovery requests. Changing a key string makes values saved under the old key
 * unreachable.
 */
package vng.com.gtsdk.core.helper;

/**
 * The class only holds constants, and it is final, so it cannot be subclassed.
 */
public final class Defines {

    /**
     * These request codes distinguish results returning from different login flows, so each code
     * must stay unique among the codes the app uses.
     */
    public static class RequestCode {
        public static final int LOGIN_GOOGLE = 1000;
        public static final int LOGIN_ZALO = 64725;
    }

    /**
     * This is not sent as it is: the adapters pass it through AI.prt and send the result as "ver".
     */
    public static final String REQUEST_PARAM_VER = "1.2.3";
    public static final String VERSION = "1.4.0-K";
    public static final String HYPHEN = "-";
    public static final String COMMA = ",";
    public static final String TILDE = "~";
    /**
     * Caps the number of guest logins that is counted under KEY_COUNTER_GUEST_LOGIN.
     */
    public static final int GUEST_LOGIN_MAX = 3;
    public static final String CHANNEL_LIST = "channel_list";
    public static final String BOOTSTRAP = "BOOTSTRAP";
    public static final String ANDROID_CODE = "5";
    public static final String ANDROID = "Android";

    public static final String KEY_FIREBASE_APP_INSTANCE_ID = "FirebaseAppInstanceId";
    public static final String KEY_GAID = "GAID";
    public static final String KEY_ZING_USER_NAME = "ZingUserName";
    /**
     * BaseVersionControl.protectAccount writes the migrated counter under this key.
     */
    public static final String KEY_COUNTER_GUEST_LOGIN = "counter_guest_login";
    public static final String KEY_EMAIL = "Email";

    public static final String FIELD_USER_ID = "userID";
    public static final String FIELD_OAUTH_CODE = "oauthCode";
    public static final String FIELD_SOCIAL_ID = "socialID";
    public static final String FIELD_TOKEN = "token";
    public static final String FIELD_SESSION_ID = "sessionID";
    public static final String FIELD_MESS = "message";
    public static final String FIELD_MAP = "map";
    public static final String FIELD_RETURN_CODE = "returnCode";
    public static final String FIELD_EXT_INFO = "extInfo";

    public static final String SECURE_ACCOUNT_STATUS = "secureAcnStatus";

    /**
     * Holds an index into the caller's list of channel names, where -1 means the name was not
     * found.
     */
    public static final String KEY_LAST_LOGIN_TYPE = "lastLoginType";

    public static final String PROMOTION_TAG = "promotion";

    public static final String FINISH_ACT_RETURN_MESSAGE = "returnMessage";

    public static final String KEY_LANGUAGE_DEFAULT = "default_lang";
    public static final String KEY_COUNTRY = "country";

    public static final String USER_INFO = "USER_INFO";

    /**
     * This evaluates to 420000. Unlike the others, it is not final, so code can reassign it at run
     * time.
     */
    public static int MAX_INTERVAL_OF_ATM = 7 * 60 * 1000;

    public static final String RESPONSEIP = "RESPONSEIP";

    public static final String PAYMENT_APP_INFO = "payment_app_info";
    public static final String PAYMENT_APP_INFO_NAME = "payment_app_info_name";
    public static final String PAYMENT_CHECK_SUM = "payment_checksum";
    public static final String PAYMENT_PATHSOURCECONFIG = "payment_pathsource";
    public static final String PAYMENT_RES_VERSION = "payment_resource_version";
    public static final String PAYMENT_CONF_INFO_CHANNEL_ATM = "zingpaysdk_conf_gwinfo_channel_atm";
    public static final String PAYMENT_CONF_CHANNEL_PREFIX = "zingpaysdk_conf_gwinfo_channel_prefix";
    public static final String PAYMENT_CARD_INFO = "zingpaysdk_conf_last_success_atm_card";
    public static final String FOUR_LAST_DIGITS = "zingpaysdk_conf_num_of_wrong_4_last_digits";

    public static final String PAYMENT_INFO_CHANNEL_LIST = "conf_gwinfo_gchannel_list";
    public static final String PAYMENT_INFO_SUB_CHANNELS = "conf_gwinfo_sub_gchannels";
    public static final String PAYMENT_INFO_FCHANNEL = "conf_gwinfo_final_gchannel";
    public static final String PAYMENT_EXPIREDTIME = "payment_expiredtime";

    public static final String KEY_LOCAL_PUSH = "local_push";
    public static final String KEY_LOCAL_PUSH_CONTENT = "local_push_content";
    public static final String KEY_SDK_CLOSE_EVENT = "sdk_close_event";
    /**
     * This evaluates to 300000. It is a boxed Integer, so using it in arithmetic unboxes it.
     */
    public static final Integer KEY_EXTEND_LOCAL_PUSH_TIME = 5 * 60 * 1000;

    public static final String ACTION_REQUEST_LOGIN = "Createv2.RequestLogin";

    public static final String CURRENT_ACT = "CurrentAct";

    /**
     * Unit not stated; the value 30000 is an upper bound, and the sleep interval below is 1000.
     */
    public static final int MAX_INTERVAL_OF_RETRY = 30000;
    public static final int SLEEPING_INTERVAL_OF_RETRY = 1000;
    /**
     * Both retry counts are set to 5 attempts.
     */
    public static final int TIMES_OF_SUBMIT_LOG_RETRY = 5;
    public static final int TIMES_OF_GET_STATUS_RETRY = 5;
    public static final long CHECK_DELAY = 500;

    public static final int PAYMENT_GOOGLE = 33;

    public static final int PAYMENT_ATM = 6;
    public static final int PAYMENT_SMSCARD = 5;
    public static final int PAYMENT_CARD = 2;
    /**
     * This shares the value 19 with PAYMENT_RESULT_BACK, so the two cannot be told apart by number
     * alone, for example in the same switch.
     */
    public static final int PAYMENT_CREADTCARD = 19;
    public static final int PAYMENT_RESULT_OK = 16;
    public static final int PAYMENT_RESULT_EXIT = 18;
    public static final int PAYMENT_RESULT_BACK = 19;

    /**
     * Short string tags for two bank payment types, used instead of numeric codes.
     */
    public static class BANK_PAYMENT_TYPE {
        public static final String API = "aapi";
        public static final String SML = "asml";
    }

}
