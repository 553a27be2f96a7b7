/*
 * Page-based text placeholder for the new SRP. It extends AdPlaceholderDefinition directly, so it
 * has no limit methods.
 */
package com.ebay.app.sponsoredAd.definitions.placeholders

import com.ebay.app.abTesting.PageBasedBannerTest
import com.ebay.app.common.models.AdInterface.AdProvider
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.sponsoredAd.models.SponsoredAdPlaceholder

/**
 * NewSrp Text Ad placeholder for the new page based provider
 */
class NewSrpTextPageAdPlaceholder() : AdPlaceholderDefinition() {
    /**
     * A new PageBasedBannerTest is built on every call rather than injected.
     */
    override fun isEnabled(): Boolean {
        return PageBasedBannerTest().isGroupBEnabled
    }

    public override fun createPlaceholder(): Ad? {
        return SponsoredAdPlaceholder(AdProvider.NEW_SRP_TEXT_AD_PAGE_BASED)
    }

    /**
     * Constant 6 for every instance.
     */
    public override val slotType: Int
        get() = 6
}
