/*
 * Defines the abstract price-analysis contract of analyze and reset, and exposes one shared
 * implementation that PostAdConfig2 creates.
 */
package com.ebay.app.postAd.repositories

import com.ebay.app.common.api.ApiRepositoryImpl
import com.ebay.app.common.api.ApiService
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.postAd.config.PostAdConfig2
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

abstract class PriceAnalysisRepository(private val apiProxy: ApiService = ApiRepositoryImpl.getInstance()) {
    private val pendingAds: MutableSet<Any> = Collections.synchronizedSet(mutableSetOf())
    private val responsesById = ConcurrentHashMap<Any, Any>()
    private val priceAnalysisObservers: MutableSet<Any> = Collections.synchronizedSet(mutableSetOf())

    companion object {
        // Resolved once from PostAdConfig2 when the companion first loads; later config
        // changes are not picked up.
        private val priceAnalysisRepository: PriceAnalysisRepository = PostAdConfig2.getInstance().createRepository()

        // @JvmStatic lets Java callers reach the shared instance as a static method.
        @JvmStatic
        fun getPriceAnalysisRepository() = priceAnalysisRepository
    }

    abstract fun analyze(ad: Ad)

    abstract fun reset()

    /**
     * A no-op implementation: analyze and reset both return without doing anything, so callers can
     * invoke them at any time without side effects.
     */
    class EmptyPriceAnalysisRepository : PriceAnalysisRepository() {

        override fun analyze(ad: Ad) {
        }

        override fun reset() {
        }

    }

}
