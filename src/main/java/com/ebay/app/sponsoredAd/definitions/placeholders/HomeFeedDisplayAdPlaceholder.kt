/*
 * Home feed display placeholder. It is enabled only while Google Play Services is available, and
 * it creates a SponsoredAdPlaceholder tagged HOME_FEED_DISPLAY_AD.
 */
package com.ebay.app.sponsoredAd.definitions.placeholders

import com.ebay.app.common.models.AdInterface.AdProvider
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.GooglePlayServicesHelper
import com.ebay.app.sponsoredAd.models.SponsoredAdPlaceholder

class HomeFeedDisplayAdPlaceholder(
    private val mGooglePlayServicesManager: GooglePlayServicesHelper,
    private val limit: Int = 20
) : SponsoredAdConfig() {

    public override fun createPlaceholder(): Ad? {
        return SponsoredAdPlaceholder(AdProvider.HOME_FEED_DISPLAY_AD)
    }

    /**
     * Fixed at 10 whatever the constructor gets. The constructor limit only reaches getMaxLimit,
     * which returns 20 by default.
     */
    public override fun getLimit(): Int {
        return 10
    }

    public override fun isEnabled(): Boolean {
        return mGooglePlayServicesManager.isAvailable()
    }

    public override fun getMaxLimit(): Int {
        return limit
    }

    companion object
}
