/*
 * Home feed text placeholder. It is gated on Google Play Services availability, creates
 * HOME_FEED_TEXT_AD placeholders and reports itself feed-enabled.
 */
package com.ebay.app.sponsoredAd.definitions.placeholders

import com.ebay.app.common.models.AdInterface.AdProvider
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.GooglePlayServicesHelper
import com.ebay.app.sponsoredAd.models.SponsoredAdPlaceholder

class HomeFeedTextAdPlaceholder(
    private val mGooglePlayServicesManager: GooglePlayServicesHelper,
    private val limit: Int = 19
) : SponsoredAdConfig() {
    /**
     * Fixed at 2. The constructor value, 19 by default, is used only by getMaxLimit.
     */
    public override fun getLimit(): Int {
        return 2
    }

    public override fun createPlaceholder(): Ad? {
        return SponsoredAdPlaceholder(AdProvider.HOME_FEED_TEXT_AD)
    }

    public override fun isEnabled(): Boolean {
        return mGooglePlayServicesManager.isAvailable()
    }

    /**
     * Unlike the other placeholders here, this one overrides isFeedEnabled to return true
     * unconditionally.
     */
    public override fun isFeedEnabled(): Boolean {
        return true
    }

    public override fun getMaxLimit(): Int {
        return limit
    }

    companion object
}
