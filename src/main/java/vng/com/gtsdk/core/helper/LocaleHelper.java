/*
 * Keeps the SDK's language: saveLanguage stores it and hands it to the sign-in platform, getLanguage
 * reads it (the device language until one is saved), and onAttach wraps a base context so its
 * resources use it.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

import vng.com.gtsdk.platform.IPlatform;

public class LocaleHelper {
    private static final String PREFS = "vng.com.gtsdk.locale";
    private static final String SELECTED_LANGUAGE = "SELECTED_LANGUAGE";

    public static Context onAttach(Context context) {
        return wrap(context, getLanguage(context));
    }

    public static String getLanguage(Context context) {
        String language = prefs(context).getString(SELECTED_LANGUAGE, null);
        return TextUtils.isEmpty(language) ? Locale.getDefault().getLanguage() : language;
    }

    public static void saveLanguage(Context context, String language) {
        prefs(context).edit().putString(SELECTED_LANGUAGE, language).apply();
        IPlatform.getInstance().setLocale(language);
    }

    static Context wrap(Context context, String language) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(language));
        return context.createConfigurationContext(configuration);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
