/*
 * Supplies the VIP ad slots of VipAdDefinition with providers built from the given paramData. Each
 * method returns a fresh one-element array, so no provider instance is shared between slots or
 * calls.
 */
package com.ebay.app.sponsoredAd.definitions

import com.ebay.app.sponsoredAd.googleAd.provider.AdSenseVipProvider
import com.ebay.app.sponsoredAd.googleAd.provider.DfpTargetedProvider
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData
import com.ebay.app.sponsoredAd.providers.SponsoredAdProvider

class GoogleVipAdDefinition : VipAdDefinition() {
    /**
     * Only the bottom text slot uses AdSense. Bottom display and gallery both get a
     * DfpTargetedProvider.
     */
    override fun vipBottomTextProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> {
        return arrayOf<SponsoredAdProvider>(AdSenseVipProvider(paramData))
    }

    override fun vipBottomDisplayProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> {
        return arrayOf<SponsoredAdProvider>(DfpTargetedProvider(paramData))
    }

    override fun vipGalleryProviders(paramData: SponsoredAdParamData): Array<SponsoredAdProvider> {
        return arrayOf<SponsoredAdProvider>(DfpTargetedProvider(paramData))
    }
}
