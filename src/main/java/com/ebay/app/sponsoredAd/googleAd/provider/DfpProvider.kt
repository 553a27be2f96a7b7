package com.ebay.app.sponsoredAd.googleAd.provider

import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.sponsoredAd.googleAd.dfp.BaseGoogleAd
import com.ebay.app.sponsoredAd.googleAd.dfp.DfpAdFactory
import com.ebay.app.sponsoredAd.models.SponsoredAd
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData
import com.ebay.app.sponsoredAd.providers.SponsoredAdProvider

/**
 * A convenience implementation for an ad provider that uses DFP (Google's ad publisher service).
 *
 * It's open so that DfpTargetedProvider can reuse it with its own isAllowed check.
 */
open class DfpProvider(paramData: SponsoredAdParamData) : SponsoredAdProvider(paramData) {

    private var ad: BaseGoogleAd? = null

    override fun doLoad(listener: AdLoadListener) {
        // Kept in a field so that onReset can destroy it.
        ad = createAd()

        ad?.load(object : SponsoredAd.Listener {
            override fun onAdReady(ad: SponsoredAd) {
                // Forwards the stored ad, not the callback argument. If the field is null, nothing
                // is reported, but the first-ad-loaded event is still dispatched.
                this@DfpProvider.ad?.let { listener.onAdLoaded(it) }
                trackFirstAdLoaded()
            }

            // onNoAd is treated as a failed load.
            override fun onNoAd() { listener.onLoadFailed() }
        })
    }

    open fun createAd(): BaseGoogleAd {
        return DfpAdFactory.getInstance().createAd(paramData)
    }

    override val isAllowed: Boolean get() {
        // Context, DFP parameters, list position and count at position must all be present.
        // DfpTargetedProvider requires only the first two.
        return paramData.context != null && null != paramData.dfpParamData && null != paramData.listPosition && null != paramData.countAtPosition
    }

    override fun onReset() {
        super.onReset()
        ad?.destroy()
    }

    override fun getProviderType(): ProviderType = ProviderType.DFP

    private fun trackFirstAdLoaded() {
        AnalyticsBuilder().dispatchSecondary("homeScreen_firstAdLoaded")
    }
}
