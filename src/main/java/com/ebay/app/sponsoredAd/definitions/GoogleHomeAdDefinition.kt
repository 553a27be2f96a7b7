/*
 * Keeps HomeAdDefinition's routing but serves HOME_BELOW_THE_FOLD with a DfpProvider, while the
 * other four home placements keep the EmptyAdProvider default.
 */
package com.ebay.app.sponsoredAd.definitions

import com.ebay.app.sponsoredAd.googleAd.provider.DfpProvider
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData
import com.ebay.app.sponsoredAd.providers.SponsoredAdProvider

class GoogleHomeAdDefinition : HomeAdDefinition() {

    override fun homeBelowTheFoldProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> = arrayOf(DfpProvider(paramData))
}
