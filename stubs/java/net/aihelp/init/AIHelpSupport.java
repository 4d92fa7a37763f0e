/*
 * Stand-in for the AIHelp SDK's AIHelpSupport (customer-support service), with the calls the
 * project makes. init finishes on the main thread and then tells the initialized callback. The
 * support screens are not drawn: each entry point records what was asked (getLastRequest), with
 * the user and language in force, for tests to read; before init finishes, or without an app key,
 * domain and app id, nothing is shown or recorded, as the SDK shows nothing then.
 */
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.OperationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

public final class AIHelpSupport {
    /** One opened support screen: its entry point, the section or FAQ id (or null) and its config. */
    public static final class Request {
        public final String entry;
        public final String id;
        public final Object config;
        public final UserConfig user;
        public final String language;

        Request(String entry, String id, Object config) {
            this.entry = entry;
            this.id = id;
            this.config = config;
            this.user = userConfig;
            this.language = AIHelpSupport.language;
        }
    }

    private static boolean logging;
    private static String appKey;
    private static String domain;
    private static String appId;
    private static String language;
    private static boolean initialized;
    private static UserConfig userConfig = new UserConfig.Builder().build();
    private static OnAIHelpInitializedCallback initializedCallback;
    private static Request lastRequest;

    private AIHelpSupport() {
    }

    public static synchronized void init(Context context, String appKey, String domain, String appId, String language) {
        AIHelpSupport.appKey = appKey;
        AIHelpSupport.domain = domain;
        AIHelpSupport.appId = appId;
        AIHelpSupport.language = language;
        AIHelpSupport.initialized = false;
        final boolean complete = !isEmpty(appKey) && !isEmpty(domain) && !isEmpty(appId);
        log("init " + appId + "@" + domain + " language " + language + (complete ? "" : ": missing settings"));
        if (!complete) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnAIHelpInitializedCallback callback;
                synchronized (AIHelpSupport.class) {
                    initialized = true;
                    callback = initializedCallback;
                }
                if (callback != null) {
                    callback.onAIHelpInitialized();
                }
            }
        });
    }

    public static synchronized void setOnAIHelpInitializedCallback(final OnAIHelpInitializedCallback callback) {
        initializedCallback = callback;
        if (initialized && callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onAIHelpInitialized();
                }
            });
        }
    }

    public static synchronized void enableLogging(boolean enable) {
        logging = enable;
    }

    public static synchronized void updateUserInfo(UserConfig config) {
        userConfig = config == null ? new UserConfig.Builder().build() : config;
        log("user " + userConfig.userId);
    }

    public static synchronized void updateSDKLanguage(String sdkLanguage) {
        language = sdkLanguage;
        log("language " + sdkLanguage);
    }

    public static void showConversation(ConversationConfig config) {
        show("showConversation", null, config);
    }

    public static void showAllFAQSections(FaqConfig config) {
        show("showAllFAQSections", null, config);
    }

    public static void showFAQSection(String sectionId, FaqConfig config) {
        show("showFAQSection", sectionId, config);
    }

    public static void showSingleFAQ(String faqId, FaqConfig config) {
        show("showSingleFAQ", faqId, config);
    }

    public static void showOperation(OperationConfig config) {
        show("showOperation", null, config);
    }

    /** The last screen opened since init finished, or null. For tests. */
    public static synchronized Request getLastRequest() {
        return lastRequest;
    }

    /** The language in force. For tests. */
    public static synchronized String getLanguage() {
        return language;
    }

    /** The user last given to updateUserInfo. For tests. */
    public static synchronized UserConfig getUserConfig() {
        return userConfig;
    }

    private static synchronized void show(String entry, String id, Object config) {
        if (!initialized) {
            log(entry + " ignored: AIHelp is not initialized");
            return;
        }
        lastRequest = new Request(entry, id, config);
        log(entry + (id == null ? "" : " " + id));
    }

    private static void log(String message) {
        if (logging) {
            Log.d("AIHelp", message);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
