/*
 * Gives the country of the app's first configured locale, or null when no application context is
 * set.
 */
package vn.com.quadeno.gg.ggsigninsdk.analytics

import android.os.Build

internal object CountryCodeResolver : () -> String? {
    override operator fun invoke(): String? {
        val context = GgAnalyticsInfoManager.applicationContext ?: return null;
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) context.resources.configuration.locales[0].country
        else context.resources.configuration.locale.country
    }
}
