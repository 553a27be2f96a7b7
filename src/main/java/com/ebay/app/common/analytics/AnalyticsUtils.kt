package com.ebay.app.common.analytics

import android.net.Uri
import android.text.TextUtils
import com.ebay.app.abTesting.AbTestsManager
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.core.logging.Logger

/***
 * This class groups together a lot of miscellaneous functions used in general analytics handling, that aren't
 * intended to be public API of some service.
 */
object AnalyticsUtils {

    private val lock = Object()
    private var recentPageViews: MutableList<String> = ArrayList()
    // Retain the last known category and location when these dimensions are blank
    private var categoryId = "-1"
    private var locationId = "-1"

    private val TAG = Logger.tagFor(AnalyticsDispatcher::class.java)

    @JvmStatic
    fun getLastPageViewName(): String? {
        return getPageViewName(0)
    }

    @JvmStatic
    fun addPageView(recentPageViewName: String) {
        synchronized(lock) {
            recentPageViews.add(recentPageViewName)
            // When a 101st entry arrives, indices 50 to 100 are kept, leaving the newest 51.
            if (recentPageViews.size > 100) {
                // copy so the dropped entries are released instead of kept alive behind a sub-list view
                recentPageViews = ArrayList(recentPageViews.subList(50, recentPageViews.size))
            }
        }
    }

    @JvmStatic
    fun populateAnalytics(analyticsData: AnalyticsBuilder) {
        AnalyticsUtils.addLoginState(analyticsData)
        AnalyticsUtils.addAbTestSource(analyticsData)
        AnalyticsUtils.addAbTestLabel(analyticsData)
        AnalyticsUtils.addAbTestLabels(analyticsData)
        AnalyticsUtils.addLibertyLabel(analyticsData)
    }

    // adds AB test label in the dimensions
    private fun addAbTestLabel(analyticsData: AnalyticsBuilder) {
        val abTestLabel = AppConfig.instanceOf().hardCodedABTestLabel
        if (abTestLabel.isNotEmpty()) {
            analyticsData.appendDimension(25, abTestLabel)
        }
    }

    // adds AB test labels in the dimensions and extras
    private fun addAbTestLabels(analyticsData: AnalyticsBuilder) {
        AbTestsManager.getAbLabelList()?.let {
            for (label in it) {
                analyticsData.appendDimension(25, label)
                analyticsData.appendExtra(label)
            }
        }
    }

    private fun addLibertyLabel(analyticsData: AnalyticsBuilder) {
        AppConfig.instanceOf()?.sponsoredAdConfig?.libertyConfig?.let {
            // Blank labels add nothing. Others are sent with the "Lib_" prefix both as dimension
            // 25 and as a secondary extra.
            val label = it.createVariation().variation
            if (label.isNotBlank()) {
                analyticsData.appendDimension(25, "Lib_" + label)
                analyticsData.appendSecondaryExtra("Lib_" + label)
            }
        }
    }

    private fun addLoginState(analyticsData: AnalyticsBuilder) {
        analyticsData.setDimension(23,
                if (UserAccountManager.getInstance().isLoggedIn) "Yes" else "No")
    }

    private fun addAbTestSource(analyticsData: AnalyticsBuilder) {
        AbTestsManager.getExtraLabels()?.apply {
            if (!TextUtils.isEmpty(this)) {
                analyticsData.appendDimension(25, this)
            }
        }
    }

    @JvmStatic
    fun addCategoryAndLocation(data: AnalyticsBuilder) {
        val newLocationId = data.getDimension(12)
        val newCategoryId = data.getDimension(10)
        if (!TextUtils.isEmpty(newCategoryId)) {
            categoryId = newCategoryId
        }
        if (!TextUtils.isEmpty(newLocationId)) {
            locationId = newLocationId
        }
        data.putDimension(12, locationId)
        data.putDimension(10, categoryId)
    }

    /**
     * @param version The number of page views to skip when reading backward through the history of page views.
     * @return The page view name that many steps back from the most recent one (at most back to the oldest) if the
     * list is not empty, the empty string otherwise.
     */
    @JvmStatic
    fun getPageViewName(version: Int): String? {
        synchronized(lock) {
            return if (recentPageViews.isNotEmpty()) {
                val size = recentPageViews.size
                val recentViewIndex = Math.max(0, size - 1 - version)
                recentPageViews[recentViewIndex]
            } else {
                ""
            }
        }
    }

    @JvmStatic
    fun getVipStatus(ad: Ad?): String? {
        return ad?.let {
            when {
                AdTracker.isExternalPartnerAd(ad) -> "pVIP"
                ad.isExpiredDeletedOrArchived -> "eVIP"
                else -> "VIP"
            }
        } ?: ""
    }

    @JvmStatic
    fun logDeepLink(deeplinkPath: String, uri: Uri?, referrer: Uri?) {
        Logger.logDebug(TAG, "Loaded deep link data, uri: $uri referrer: $referrer")
        DeepLinkDataHolder.storeDeepLinkData(deeplinkPath, uri, referrer)
    }
}
