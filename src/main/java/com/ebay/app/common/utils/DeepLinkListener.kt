/*
 * Receives deep-link results and stores the intent, which may be null, as NavigationBarHelper's
 * pending intent.
 */
package com.ebay.app.common.utils

import android.content.Intent
import com.ebay.app.common.deeplink.DeeplinkHandler
import com.ebay.app.common.startup.NavigationBarHelper

class DeepLinkListener : DeeplinkHandler() {
  override fun onDeepLinkReady(deepLinkIntent: Intent?) {
    NavigationBarHelper.setPendingIntent(deepLinkIntent)
  }
}
