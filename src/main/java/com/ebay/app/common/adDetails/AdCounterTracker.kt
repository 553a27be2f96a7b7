/*
 * Sends ad counter increments to the API in fire-and-forget style, and only logs failures.
 * incrementCounter and incrementVipCounter both drop ads lacking a user id or ad id. They then
 * work out a channel id, which is sent only for CAS ads, and hand the request to the executor.
 * reportCounter calls a different endpoint directly, and only for two counter types gated by
 * config flags. A process-wide set of seen ad ids stops repeat vip counts through incrementCounter
 * when isReplyAllowed is set.
 */
package com.ebay.app.common.adDetails

import com.ebay.app.common.api.ApiRepositoryImpl
import com.ebay.app.common.api.ApiService
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.models.ad.raw.AdCounterType
import com.ebay.core.logging.Logger
import com.ebay.core.logging.StringUtils
import com.ebay.core.networking.rx.NetworkCall
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Allows tracking the counter actions of an ad. Fire and forget style.
 */
class AdCounterTracker(
    private val mAppConfig: AppConfig = AppConfig.instanceOf(),
    private val mExecutor: Executor = Executors.newSingleThreadExecutor(),
    private val mApiProxyInterface: ApiService = ApiRepositoryImpl.getInstance(),
) {

    companion object {
        val TAG = Logger.tagFor(AdCounterTracker::class.java)

        /**
         * The set lives in the companion, so it is shared by all instances; it is synchronized
         * because executor threads write to it while callers read it in shouldCount.
         */
        private val seenAdIds: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())

        /**
         * This is a getter, so each subscribe receives a fresh callback.
         */
        private val errorHandler
            get() = NetworkCall.factory.createCallback<Void> {
                it.setNetworkFailureHandler {
                    Logger.logWarning(TAG, "Error when attempting to increment counter")
                }

                it.setUnexpectedErrorHandler {
                    Logger.logWarning(TAG, "Error when attempting to increment counter: $it")
                }
            }
    }

    /**
     * Increments a counter with the specified type.
     *
     * @param adCounterType the type of counter, as specified to the API
     * @param ad            the ad to which the counter corresponds
     */
    fun incrementCounter(adCounterType: AdCounterType?, ad: Ad) {
        val counterTypeToIncrement = adCounterType ?: return

        if (isInvalidAd(ad) || !shouldCount(counterTypeToIncrement, ad)) {
            return
        }

        // Passing null means a CAS ad falls back to its own channelId, or to the CAS provider page
        // name for special CAS ads.
        val channelId = resolveChannelId(ad, null)

        mExecutor.execute {
            sendCounterRequest(counterTypeToIncrement, ad, channelId)
            // The request is only subscribed here, not completed, so the ad is recorded even if
            // the call later fails; any counter type records it, so a phone count also blocks a
            // later vip count via incrementCounter.
            rememberAdIfTracked(ad)
        }
    }

    /**
     * Increments Vip counter for specified ad
     *
     * @param ad    the ad to which the counter corresponds
     */
    fun incrementVipCounter(ad: Ad, channelId: String?) {
        if (isInvalidAd(ad)) {
            return
        }

        val resolvedChannelId = resolveChannelId(ad, channelId)

        // This path skips the seen-ads check and never records the ad, so every call sends a vip
        // count.
        mExecutor.execute {
            sendCounterRequest(AdCounterType.vip, ad, resolvedChannelId)
        }
    }

    private fun sendCounterRequest(type: AdCounterType, ad: Ad, channelId: String?) {
        // Only map and phone counters carry the source "search"; every other type sends null.
        val src = when (type) {
            AdCounterType.map,
            AdCounterType.phone -> "search"
            else -> null
        }

        mApiProxyInterface.incrementAdCounter(
            mAppConfig,
            type.toString(),
            ad.userId,
            ad.id,
            src,
            channelId,
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(errorHandler)
    }

    /**
     * A non-CAS ad gives null whatever is passed in; a regular CAS ad given a blank channelId such
     * as " " ignores it and uses ad.channelId.
     */
    private fun resolveChannelId(ad: Ad, channelId: String?): String? = when {
        !ad.isCASAd -> null // Only send channelId for CAS ads
        ad.isSpecialAdTypeCasAd -> mAppConfig.createCasProvider().pageName
        else -> channelId?.takeIf { it.isNotBlank() } ?: ad.channelId
    }

    private fun isInvalidAd(ad: Ad): Boolean =
        StringUtils.isEmpty(ad.userId) || StringUtils.isEmpty(ad.id)

    private fun rememberAdIfTracked(ad: Ad) {
        if (mAppConfig.isReplyAllowed) {
            seenAdIds += ad.id
        }
    }

    /**
     * Only vip counts are deduplicated; with isReplyAllowed false, isNotYetSeen is always true, so
     * repeated vip counts all go through.
     */
    private fun shouldCount(type: AdCounterType, ad: Ad): Boolean = when {
        type != AdCounterType.vip -> true
        else -> isNotYetSeen(ad)
    }

    private fun isNotYetSeen(ad: Ad): Boolean {
        return !mAppConfig.isReplyAllowed || !seenAdIds.contains(ad.id)
    }

    /**
     * This does not use mExecutor or the seen-ads set; it subscribes on the io scheduler straight
     * from the caller.
     */
    fun reportCounter(adCounterType: AdCounterType, ad: Ad) {
        if (!isTrackingEnabled(adCounterType)) {
            return
        }

        mApiProxyInterface.incrementCounter(ad.id, adCounterType.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(errorHandler)
    }

    /**
     * VIP_CLICK_OUT is sent only when isGeoTargetingAllowed is set, FEATURED_URL_CLICK only when
     * isPhoneVerifyAllowed is set, and every other type is dropped.
     */
    private fun isTrackingEnabled(type: AdCounterType) =
        when {
            type == AdCounterType.VIP_CLICK_OUT && mAppConfig.isGeoTargetingAllowed -> true
            type == AdCounterType.FEATURED_URL_CLICK && mAppConfig.isPhoneVerifyAllowed -> true
            else -> false
        }
}
