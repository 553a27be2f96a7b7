/*
 * Text placeholder for the new SRP. It needs search parameters and Google Play Services, and it
 * stays off while the page-based banner test's group B is active. Its limit comes from the
 * constructor, and its cap is fixed.
 */
package com.ebay.app.sponsoredAd.definitions.placeholders

import com.ebay.app.abTesting.PageBasedBannerTest
import com.ebay.app.common.models.AdInterface.AdProvider
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.GooglePlayServicesHelper
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.sponsoredAd.models.SponsoredAdPlaceholder

/**
 * NewSrp Text Ad placeholder.
 * Search parameters must be set, Google Play Services must be available
 * and the page based test must be off
 */
open class NewSrpTextAdPlaceholder(
    private val searchParameters: SearchParameters?,
    private val googlePlayServicesManager: GooglePlayServicesHelper,
    private val limit: Int = 0,
    private val afsPageBasedAbTest: PageBasedBannerTest = PageBasedBannerTest()
) : SponsoredAdConfig() {
    public override fun createPlaceholder(): Ad? {
        return SponsoredAdPlaceholder(AdProvider.NEW_SRP_TEXT_AD)
    }

    /**
     * Group B is the same check that turns NewSrpTextPageAdPlaceholder on. A null searchParameters
     * disables the placeholder before the other checks run.
     */
    public override fun isEnabled(): Boolean {
        return searchParameters != null
                && googlePlayServicesManager.isAvailable()
                && !afsPageBasedAbTest.isGroupBEnabled
    }

    /**
     * Defaults to 0 when no limit is passed. getMaxLimit stays 20 either way.
     */
    public override fun getLimit(): Int {
        return limit
    }

    public override fun getMaxLimit(): Int {
        return 20
    }

    companion object
}
