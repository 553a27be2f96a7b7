/*
 * Sends the three reply-to-seller chat events as secondary actions. Each one goes through
 * createTracker, which sets the ad, the default page name, the last page view name as category,
 * and the conversation id dimension.
 */
package com.ebay.app.messageBox.analytics

import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.analytics.AnalyticsUtils
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.userAccount.models.UserRatings

/**
 * The [ChatAnalyticsTracker] class tracks various chat analytics events
 */
class ChatAnalyticsTracker {

    fun trackChatSuccess(ad: Ad, conversationId: String) {
        createTracker(ad, conversationId)
                .trackSecondaryAction("R2SChatSuccess")
    }

    fun trackChatBegin(ad: Ad, ratings: UserRatings?) {
        // Begin passes null as the conversation id and attaches ratings only when they are
        // non-null.
        val builder = createTracker(ad, null)
        ratings?.let {
            builder.setRatings(it)
        }
        builder.trackSecondaryAction("R2SChatBegin")
    }

    fun trackChatContinue(ad: Ad, conversationId: String) {
        createTracker(ad, conversationId)
                .trackSecondaryAction("R2SChatContinue")
    }

    private fun createTracker(ad: Ad, conversationId: String?): AnalyticsBuilder {
        return AnalyticsBuilder().setAd(ad)
                .useDefaultPageName()
                .setCategoryName(AnalyticsUtils.getLastPageViewName())
                // 144 is the conversation id dimension
                .setDimension(144, conversationId)
    }

}
