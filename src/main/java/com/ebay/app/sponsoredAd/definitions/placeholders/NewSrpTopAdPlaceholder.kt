package com.ebay.app.sponsoredAd.definitions.placeholders

import com.ebay.app.common.models.AdInterface.AdProvider
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.GooglePlayServicesHelper
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.sponsoredAd.config.AdSenseConfig
import com.ebay.app.sponsoredAd.models.SponsoredAdPlaceholder

/**
 * Text Ad placeholder at the top of the SRP
 * Search parameters must be set, AdSense ads enabled and Google Play Services available
 */
open class NewSrpTopAdPlaceholder(
    private val searchParameters: SearchParameters?,
    private val googlePlayServicesManager: GooglePlayServicesHelper,
    private val adSenseConfig: AdSenseConfig
) : SponsoredAdConfig() {
    public override fun createPlaceholder(): Ad? {
        return SponsoredAdPlaceholder(AdProvider.NEW_SRP_TOP_AD)
    }

    /**
     * Null search parameters short-circuit the check, so the AdSense config and Play Services are
     * not consulted then.
     */
    public override fun isEnabled(): Boolean {
        return searchParameters != null && adSenseConfig.isAdsEnabled() && googlePlayServicesManager.isAvailable()
    }

    /**
     * Limit 0 and max -1 are fixed. No constructor argument changes them.
     */
    public override fun getLimit(): Int {
        return 0
    }

    public override fun getMaxLimit(): Int {
        return -1
    }
}
