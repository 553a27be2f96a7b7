/*
 * Hook points for context, app-settings and reset events; this base version does nothing and
 * reports inactive and unsuppressed. getInstance() returns the hooks from getHooks() of the
 * AppConfig-held SponsoredAdConfig2.
 */
package com.ebay.app.sponsoredAd.config

import android.content.Context
import com.ebay.app.common.utils.AppSettingsManager

open class SponsoredAdHooks {

    private val tag = ""
    open fun isActive() = false
    private val label = ""
    open fun isSuppressed() = false
    open fun onContextReady(activityContext: Context, isProgress: Boolean) {}
    open fun onAppSettingsLoaded(appSettings: AppSettingsManager) {}
    open fun onReset() {}

    companion object {
        fun getInstance() = SponsoredAdConfig2.getInstance().getHooks()
    }
}
