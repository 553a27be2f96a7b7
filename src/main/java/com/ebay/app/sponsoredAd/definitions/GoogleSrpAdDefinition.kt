/*
 * Keeps SrpAdDefinition's routing and initialize. SRP_TOP and SRP_TEXT get an
 * AdSenseSearchProvider and SRP_DISPLAY a DfpProvider, while inline bottom and sticky bottom keep
 * the EmptyAdProvider default.
 */
package com.ebay.app.sponsoredAd.definitions

import com.ebay.app.sponsoredAd.googleAd.provider.AdSenseSearchProvider
import com.ebay.app.sponsoredAd.googleAd.provider.DfpProvider
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData
import com.ebay.app.sponsoredAd.providers.SponsoredAdProvider

class GoogleSrpAdDefinition : SrpAdDefinition() {

    /**
     * Top and text each build their own new AdSenseSearchProvider on every call.
     */
    override fun srpTopProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(AdSenseSearchProvider(paramData))

    override fun srpTextProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(AdSenseSearchProvider(paramData))

    override fun srpDisplayProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(DfpProvider(paramData))
}
