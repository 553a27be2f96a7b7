/*
 * Home feed cross-promotion placeholder. It is enabled only when Google Play Services is
 * available, and it creates HOME_FEED_XPROMO_AD placeholders.
 */
package com.ebay.app.sponsoredAd.definitions.placeholders

import com.ebay.app.common.models.AdInterface.AdProvider
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.GooglePlayServicesHelper
import com.ebay.app.sponsoredAd.models.SponsoredAdPlaceholder

class HomeFeedXPromoAdPlaceholder(
    private val mGooglePlayServicesManager: GooglePlayServicesHelper,
    private val limit:Int = -1
) : SponsoredAdConfig() {
    /**
     * Fixed at 6 regardless of constructor input.
     */
    public override fun getLimit(): Int {
        return 6
    }

    public override fun createPlaceholder(): Ad? {
        return SponsoredAdPlaceholder(AdProvider.HOME_FEED_XPROMO_AD)
    }

    public override fun isEnabled(): Boolean {
        return mGooglePlayServicesManager.isAvailable()
    }

    /**
     * Returns -1 unless the caller passes another value to the constructor.
     */
    public override fun getMaxLimit(): Int {
        return limit
    }

    companion object
}
