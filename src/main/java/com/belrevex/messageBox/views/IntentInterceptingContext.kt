/*
 * Wraps a context so that each startActivity call is checked and then passed on unchanged. A view
 * intent whose browser application id is this app's package and whose scheme is tel also records
 * an analytics event.
 */
package com.belrevex.messageBox.views

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.provider.Browser
import com.belrevex.messageBox.analytics.AnalyticsHelper

class IntentInterceptingContext(base: Context) : ContextWrapper(base) {

    override fun startActivity(intent: Intent?) {
        /*
         * Tracks tel links started as [Intent.ACTION_VIEW] whose [Browser.EXTRA_APPLICATION_ID] is this package.
         */
        intent?.apply {
            val action = this.action
            // packageName resolves to the wrapper's own package, because Intent has no such
            // property. URLSpan clicks put the context's package name in this extra.
            if (action == Intent.ACTION_VIEW && packageName == this.getStringExtra(Browser.EXTRA_APPLICATION_ID)) {
                val scheme = this.scheme
                when (scheme) {
                    "tel" -> trackTelScheme(scheme)
                    else -> return@apply
                }
            }
        }
        // Runs for every call, including a null intent.
        super.startActivity(intent)
    }

    private fun trackTelScheme(scheme: String) = when (scheme) {
        "tel" -> AnalyticsHelper.instance.trackEvent("MessagePhoneBegin")
        else -> {
        }
    }
}
