/*
 * Asks a list of ad providers in turn, on one background thread shared by every chain loader, and
 * keeps the first ad returned. loadAd does one of three things: it replays the kept ad, queues the
 * provider at providerIndex, or reports that there is no ad. A provider answers through onAdLoaded
 * or onLoadFailed, and a failure advances the index and re-enters loadAd. Listeners are called on
 * the main thread.
 */
package com.ebay.app.sponsoredAd.models

import android.os.Handler
import android.os.Looper
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.AdInterface
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement
import com.ebay.app.sponsoredAd.providers.SponsoredAdProvider
import com.ebay.core.logging.Logger
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Sponsored ad that asks its providers one after another until one of them delivers an ad.
 */
open class SponsoredAdChainLoader constructor(paramData: SponsoredAdParamData, vararg adProviders: SponsoredAdProvider) :
    SponsoredAd(paramData), SponsoredAdProvider.AdLoadListener {
    val providers: List<SponsoredAdProvider> = adProviders.toList()
    private var providerIndex = 0
    private var currentAd: SponsoredAd? = null
    /**
     * Written on both the calling thread and the executor thread, so it is volatile.
     */
    @Volatile
    private var loading = false
    private var destroyed = false
    private var loadListener: Listener? = null
    private var adListener: Callback? = null

    fun setAdListener(listener: Callback?) {
        adListener = listener
    }

    open fun loadAd(callback: Listener?) {
        loadListener = callback
        // A call during a load only replaces the listener. The load in flight then reports to the
        // new listener, because the notify methods read loadListener when their posted task runs.
        if (!loading) {
            if (hasCurrentAd()) {
                currentAd?.let { notifyAdReady(it) }
            } else if (hasMoreProviders()) {
                loadNextProvider()
            } else {
                notifyNoAd()
            }
        }
    }

    open fun hasCurrentAd(): Boolean = currentAd != null

    private fun hasMoreProviders() = providerIndex < providers.size

    private fun loadNextProvider() {
        // loading becomes true when loadAd queues this task, before it runs.
        loading = true
        executor.execute {
            if (hasMoreProviders()) {
                val provider = providers[providerIndex]
                loading = true
                Logger.logDebug(
                    TAG,
                    "loading ad from:[$providerIndex]${provider::class.java.simpleName} : ${paramData.sponsoredAdPlacement}"
                )
                (paramData.context ?: provider.paramData.context)?.let { context ->
                    provider.paramData = paramData.copy(context = context)
                    // The provider gets this chain's params, copied with the context resolved just
                    // above, and answers through this object's onAdLoaded or onLoadFailed.
                    provider.loadAd(this)
                }
            } else {
                loading = false
                notifyNoAd()
            }
        }
    }

    override fun onAdLoaded(ad: SponsoredAd) {
        handleAdLoaded(ad)
        notifyAdReady(ad)
    }

    /**
     * If the chain was destroyed, the ad is destroyed and loadListener is dropped, so the
     * notifyAdReady that onAdLoaded posts next finds no listener. Otherwise the ad becomes the
     * current ad and receives adListener. Called with no arguments, it re-applies currentAd. A
     * non-null listener is also told on the main thread.
     */
    fun handleAdLoaded(ad: SponsoredAd? = currentAd, listener: SponsoredAd.Listener? = null) {
        Logger.logDebug(TAG, "onAdLoaded: ${paramData.sponsoredAdPlacement}")
        if (destroyed) {
            ad?.destroy()
            loading = false
            loadListener = null
        } else {
            currentAd = ad
            currentAd?.callback = adListener
            loading = false

            if(null != listener) {
                Handler(Looper.getMainLooper()).post(
                    AdLoadedRunnable(listener, ad)
                )
            }
        }
    }

    private class AdLoadedRunnable(private val listener: SponsoredAd.Listener, private val ad: SponsoredAd?) :
        Runnable {
        override fun run() {
            ad?.let { listener.onAdReady(it) }
        }
    }

    private fun notifyAdReady(ad: SponsoredAd) {
        // Reads loadListener when the task runs, not when it is posted, and clears it afterwards
        // so each request is answered once.
        Handler(Looper.getMainLooper()).post {
            loadListener?.onAdReady(ad)
            loadListener = null
        }
    }

    private fun notifyNoAd() {
        Handler(Looper.getMainLooper()).post {
            loadListener?.onNoAd()
            loadListener = null
        }
    }
    override fun pause() {
        currentAd?.pause()
    }

    override fun resume() {
        currentAd?.resume()
    }

    /**
     * From here on, destroyed stays true, so an ad delivered later is destroyed in handleAdLoaded
     * instead of being kept.
     */
    override fun destroy() {
        super.destroy()
        cancelCurrentProvider()
        currentAd?.destroy()
        currentAd = null
        destroyed = true
    }

    private fun cancelCurrentProvider() {
        // getOrNull makes this a no-op once the index has run past the last provider.
        providers.getOrNull(providerIndex)?.onReset()
    }

    /**
     * Move on to the next provider with the same callback. With three providers all failing, the
     * index reaches 3 and the callback gets onNoAd.
     */
    override fun onLoadFailed() {
        Logger.logDebug(TAG, "onError: ${paramData.sponsoredAdPlacement}")
        cancelCurrentProvider()
        ++providerIndex
        // Must be cleared before calling loadAd, or loadAd would see a load in progress and never
        // try the next provider.
        loading = false
        loadAd(loadListener)
    }

    override fun getAdProvider(): AdInterface.AdProvider = AdInterface.AdProvider.SPONSORED_AD

    fun getPlacement(): SponsoredAdPlacement = paramData.sponsoredAdPlacement

    fun isSrpAdEnabled(): Boolean =
        AppConfig.instanceOf()
            .isTrackingReady() && (paramData.sponsoredAdPlacement == SponsoredAdPlacement.SRP_TOP ||
                paramData.sponsoredAdPlacement == SponsoredAdPlacement.SRP_TEXT)

    companion object {
        private val TAG = Logger.tagFor(SponsoredAdChainLoader::class.java)
        // One thread serves all instances, so provider loads from every chain run one at a time in
        // queue order.
        private var executor: Executor = Executors.newSingleThreadExecutor()
    }
}
