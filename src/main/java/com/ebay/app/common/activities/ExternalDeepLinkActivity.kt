/*
 * Handles external deep links by looking up the URI's indexing entry. That entry decides between
 * in-app routing with Adjust tracking and external routing, and its launch flags and extras are
 * then copied onto the intent.
 */
package com.ebay.app.common.activities

import android.content.Intent
import com.ebay.app.common.analytics.adjust.AdjustTracker
import com.ebay.app.common.config.AppConfig
import com.ebay.app.indexing.DeepLinkIntent

open class ExternalDeepLinkActivity : DeepLinkActivity() {

    override fun handleIntent(intent: Intent) {
        handleDeepLink(intent)
    }

    private fun handleDeepLink(intent: Intent) {
        // An intent with no data is left untouched.
        intent.data?.let { uri ->
            logDeepLink(uri)
            val deepLink: DeepLinkIntent = AppConfig.instanceOf().getIndexingEntry(uri)
            if (deepLink.isHandled) {
                handleInApp(deepLink.host, uri, referrer)
                AdjustTracker.trackDeeplink(uri)
            } else {
                handleExternally(deepLink.host, uri, referrer)
            }

            // Flags replace the intent's flags outright rather than being OR-ed in.
            val launchFlags = deepLink.launchFlags
            if (launchFlags != null) {
                intent.flags = launchFlags
            }

            intent.putExtras(deepLink.extras)
        }
    }
}
