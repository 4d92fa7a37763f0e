/*
 * Opens the about page, built from InternalConfiguration.aboutPageDomain plus "/gg", in a Custom
 * Tab. If that throws, it opens the same uri through a plain ACTION_VIEW intent.
 */
package vn.com.quadeno.gg.ggsigninsdk.about

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.browser.customtabs.CustomTabsIntent

import vn.com.quadeno.gg.ggsigninsdk.internal.InternalConfiguration

class AboutPage(private val context: Context) {

    fun open() {
        val uri = Uri.parse("${InternalConfiguration.aboutPageDomain}/gg")

        try {
            CustomTabsIntent.Builder()
                .build().apply {
                    launchUrl(
                        context,
                        uri
                    )
                }
        } catch (e: Throwable) {
            //fallback to open via default browser
            val browserIntent = Intent(Intent.ACTION_VIEW, uri)

            context.startActivity(browserIntent)
        }
    }
}
