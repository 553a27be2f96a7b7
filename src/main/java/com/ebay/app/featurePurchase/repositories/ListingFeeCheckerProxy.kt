/*
 * Fetches purchasable feature groups for given search parameters and keeps each result in memory
 * for ten minutes, shared through one lazily created instance. fetchFeatures either serves a fresh
 * cache entry or enqueues a call whose FeaturesCallback parses the response, stores it and
 * notifies. Each event goes to the shared listener set plus the caller's callback.
 */
package com.ebay.app.featurePurchase.repositories

import android.text.format.DateUtils
import com.ebay.app.common.networking.api.SimpleApiCallback
import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.common.profile.DatedValue
import com.ebay.app.featurePurchase.PurchasableFeatureParser
import com.ebay.app.featurePurchase.models.PurchasableItemGroup
import com.ebay.app.featurePurchase.models.raw.RawPurchasableFeatureGroupList
import com.ebay.app.featurePurchase.networking.apis.PurchasableFeaturesApi

class ListingFeeCheckerProxy protected constructor(private val purchasableItemMapper: PurchasableFeatureParser,
                             private val getPurchasableFeaturesCallFactory: PurchasableFeaturesApi) {
    private val listeners = HashSet<PurchasableFeaturesListener>()
    /**
     * Entries are never removed, only replaced by a later response for the same parameters.
     */
    private val cache = HashMap<PurchasableItemSearchParameters, DatedValue<PurchasableItemGroup>>()

    private val cacheDurationMillis: Long
        get() = DateUtils.MINUTE_IN_MILLIS * 10  // 10 Minutes

    private constructor() : this(PurchasableFeatureParser(), PurchasableFeaturesApi())

    companion object {
        val instance by lazy { ListingFeeCheckerProxy() }
    }

    fun fetchFeatures(parameters: PurchasableItemSearchParameters, forceRefresh: Boolean, callback: PurchasableFeaturesListener) {
        // A forced refresh bypasses a fresh entry. Requests are not shared: two fetches for the
        // same parameters before the first response each send a call.
        if (isCacheExpired(parameters) || forceRefresh) {
            notifyStarted(parameters, callback)
            getPurchasableFeaturesCallFactory.fetchPurchasableFeatures(parameters).enqueue(FeaturesCallback(this, parameters, callback))
        } else {
            // A cache hit reports only success, with no started or finished events.
            cache[parameters]?.run { notifySucceeded(parameters, value, callback) }
        }
    }

    private fun isCacheExpired(parameters: PurchasableItemSearchParameters): Boolean {
        val entry = cache[parameters] ?: return true

        // abs keeps a timestamp ahead of the clock from counting as fresh forever. Example: an
        // entry cached 11 minutes ago gives 660000 ms, which is above 600000, so it is expired.
        val timeSinceCached = Math.abs(System.currentTimeMillis() - entry.timestamp)
        return timeSinceCached > cacheDurationMillis
    }

    /**
     * Plus builds a new set, so the callback joins for this event only and is notified once even
     * if already registered.
     */
    private fun notifyFinished(parameters: PurchasableItemSearchParameters, callback: PurchasableFeaturesListener) {
        (listeners + callback).forEach { it.onLoadFinished(parameters) }
    }

    private fun notifyStarted(parameters: PurchasableItemSearchParameters, callback: PurchasableFeaturesListener) {
        (listeners + callback).forEach { it.onLoadStarted(parameters) }
    }

    /**
     * A null error is reported as a network failure.
     */
    private fun notifyFailed(parameters: PurchasableItemSearchParameters, error: ApiError?, callback: PurchasableFeaturesListener) {
        (listeners + callback).forEach { it.onLoadFailed(parameters, error ?: ApiError.networkFailure()) }
    }

    private fun notifySucceeded(parameters: PurchasableItemSearchParameters, group: PurchasableItemGroup, callback: PurchasableFeaturesListener) {
        (listeners + callback).forEach { it.onLoadSucceeded(parameters, group) }
    }

    class FeaturesCallback(private val cacheInstance: ListingFeeCheckerProxy,
                                         private val parameters: PurchasableItemSearchParameters,
                                         private val callback: PurchasableFeaturesListener
    ) : SimpleApiCallback<RawPurchasableFeatureGroupList>() {
        override fun onSuccess(rawFeatures: RawPurchasableFeatureGroupList) {
            handleResponse(rawFeatures)
        }

        fun handleResponse(rawFeatures: RawPurchasableFeatureGroupList) {
            // Finished is sent before the result. The cache is written before success is sent, so
            // a listener that fetches again from onLoadSucceeded gets a cache hit.
            cacheInstance.notifyFinished(parameters, callback)

            // A null parse result is cached as an empty group, so it counts as a fresh success for
            // ten minutes.
            val features = cacheInstance.purchasableItemMapper.parseFeatureGroupList(rawFeatures)
                    ?: PurchasableItemGroup()

            cacheInstance.cache[parameters] = DatedValue(features)

            cacheInstance.notifySucceeded(parameters, features, callback)
        }

        override fun onFail(error: ApiError) {
            // Nothing is cached on failure, so the next fetch goes to the network again.
            cacheInstance.notifyFinished(parameters, callback)
            cacheInstance.notifyFailed(parameters, error, callback)
        }
    }
}
