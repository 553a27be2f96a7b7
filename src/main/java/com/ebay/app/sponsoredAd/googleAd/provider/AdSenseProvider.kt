package com.ebay.app.sponsoredAd.googleAd.provider

import com.ebay.app.sponsoredAd.googleAd.dfp.AdSenseAd
import com.ebay.app.sponsoredAd.googleAd.dfp.AdSenseRequestBuilder
import com.ebay.app.sponsoredAd.googleAd.dfp.RequestFactory
import com.ebay.app.sponsoredAd.googleAd.utils.AdIdCounter
import com.ebay.app.sponsoredAd.googleAd.utils.IdSequence
import com.ebay.app.sponsoredAd.models.SponsoredAd
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData
import com.ebay.app.sponsoredAd.providers.SponsoredAdProvider

/**
 * A convenience implementation for an ad provider that uses Adsense.
 *
 * @param resetOnLoad whether the shared ad counters are released when no ad could be loaded
 */
abstract class AdSenseProvider(paramData: SponsoredAdParamData, protected val adIndex: IdSequence = IdSequence, protected val adPage: AdIdCounter = AdIdCounter, private val resetOnLoad: Boolean = false) : SponsoredAdProvider(paramData) {

    /**
     * Subclasses add to this set. AdSenseSearchProvider fills it with the configured category
     * exclusions.
     */
    protected val keywords: MutableSet<String> = mutableSetOf<String>()

    /**
     * Creates the request to return the ad.
     */
    abstract fun createRequest(): AdSenseRequestBuilder

    /**
     * Creates the ad to be presented - override to use another kind of request.
     */
    open fun createAd(): AdSenseAd {
        return RequestFactory.instance.newClientRequest(paramData, createRequest())
    }

    /**
     * An ad that is already ready is reported at once, with no callback set. Otherwise the result
     * goes through notifyAdReady or notifyNoAd, so subclasses can change how it is reported.
     */
    override fun doLoad(listener: AdLoadListener) {
        val ad = createAd()

        if (ad.isAdLoaded) {
            listener.onAdLoaded(ad)
        } else {
            ad.loadAd(object : SponsoredAd.Listener {
                override fun onAdReady(readyAd: SponsoredAd) {
                    notifyAdReady(listener, ad)
                }

                override fun onNoAd() {
                    notifyNoAd(listener)
                }
            })
        }

    }

    /**
     * Returns true only if the conditions are right to present an ad using this provider.
     */
    override val isAllowed: Boolean get() {
        return null != paramData.context && null != paramData.searchParameters
    }

    override fun getProviderType(): ProviderType = ProviderType.ADSENSE

    open fun notifyAdReady(listener: AdLoadListener, ad: AdSenseAd) {
        listener.onAdLoaded(ad)
    }

    open fun notifyNoAd(listener: AdLoadListener) {
        // With resetOnLoad, both counters are released before the failure is reported. By default
        // these are the shared INSTANCE counters, so other providers using them are affected too.
        if (resetOnLoad) {
            adIndex.release()
            adPage.release()
        }
        listener.onLoadFailed()
    }

    protected fun setLoaded(value: Boolean) {
        loaded = value
    }

    private var loaded: Boolean = false

}
