/*
 * Fills the ZsrpAdDefinition slots. Display requests get one DfpProvider and text requests get one
 * AdSenseBasicProvider, each built fresh from paramData.
 */
package com.ebay.app.sponsoredAd.definitions

import com.ebay.app.sponsoredAd.googleAd.provider.AdSenseBasicProvider
import com.ebay.app.sponsoredAd.googleAd.provider.DfpProvider
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData
import com.ebay.app.sponsoredAd.providers.SponsoredAdProvider

class ListingAdDefinition : ZsrpAdDefinition() {
    override fun zsrpDisplayProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> {
        return arrayOf<SponsoredAdProvider>(DfpProvider(paramData))
    }

    /**
     * Text slots use the basic AdSense provider, not the VIP variant.
     */
    override fun zsrpTextProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> {
        return arrayOf<SponsoredAdProvider>(AdSenseBasicProvider(paramData))
    }
}
