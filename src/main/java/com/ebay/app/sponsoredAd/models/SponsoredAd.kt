package com.ebay.app.sponsoredAd.models

import android.util.Log
import com.ebay.app.common.models.AdInterface
import com.ebay.app.sponsoredAd.googleAd.view.AdDisplay

abstract class SponsoredAd(val paramData: SponsoredAdParamData) : AdInterface {
    var listener : Listener? = null
    var callback : Callback? = null

    interface Listener {
        fun onNoAd()
        fun onAdReady(ad: SponsoredAd)
    }

    /**
     * Told when the ad is ready and when the user comes back from it; each call is a no-op unless
     * the callback overrides it.
     */
    interface Callback {
        fun onAdReady() {}
        fun onClosed() {}
    }

    /**
     * Clears the param data's context so a destroyed ad stops holding it. The placement is logged
     * to help trace leaks.
     */
    override fun destroy() {
        Log.d("SponsporedAdLeakCheck", "Destroying ${paramData.sponsoredAdPlacement}")
        paramData.clearContext()
    }

    open fun getAdView() : AdDisplay? = null

}
