/*
 * Counts distinct ads added to the home feed and sends analytics. A feed-loaded event fires before
 * the first ad is counted. A Homepage view carrying a page number in dimension 41 fires each time
 * the count reaches a multiple of 20.
 */
package com.ebay.app.home

import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.models.ad.Ad

class HomeFeedTracker {
    private var adCount = 0
    private val ads: MutableList<Ad> = ArrayList()
    private fun trackFeedLoaded() {
        AnalyticsBuilder().dispatchSecondary("homeScreen_homeFeedLoaded")
    }

    fun addAd(ad: Ad) {
        if (adCount == 0) {
            trackFeedLoaded()
        }
        if (!ads.contains(ad)) {
            ads.add(ad)
            adCount++
            maybeTrackPage()
        }
    }

    fun trackNextPage() {
        // Example: after the 20th ad, page is 1 + 20/20 = 2.
        val page = 1 + adCount / 20
        trackPage(page)
    }

    private fun trackPage(page: Int) {
        AnalyticsBuilder()
            .setDimension(41, page.toString())
            .track("Homepage")
    }

    // every 20 newly added ads count as another page
    private fun maybeTrackPage() {
        if (adCount % 20 == 0) {
            trackNextPage()
        }
    }
}
