/*
 * Paged search-result adapter that swaps list items whose provider marks a sponsored slot for
 * sponsored-ad chain loaders as they are added. It remembers each replaced item in cachedAds under
 * its index. srpAdCount counts created ads against a remote cap; past the cap, the earliest live
 * sponsored ad gives way to an empty placeholder. setDfpParamsAndRefresh strips sponsored and
 * AdSense items, puts cached items back, and may append one page-end ad for the watchlist
 * placement.
 */
package com.ebay.app.common.adapters

import android.content.Context
import android.util.Log
import android.util.SparseArray
import android.view.ViewGroup
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager
import com.ebay.app.common.fragments.BaseAdListFragment
import com.ebay.app.common.models.AdInterface
import com.ebay.app.common.models.AdInterface.AdProvider
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.profile.AdRepository
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.embeddedtopad.EmbeddedTopAdSelector
import com.ebay.app.favorites.settings.FavoritesSettings
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2
import com.ebay.app.sponsoredAd.definitions.SrpAdDefinition
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement
import com.ebay.app.sponsoredAd.insertion.SponsoredAdFactory
import com.ebay.app.sponsoredAd.models.EmptySponsoredAd
import com.ebay.app.sponsoredAd.models.SponsoredAd
import com.ebay.app.sponsoredAd.models.SponsoredAdChainLoader
import com.ebay.app.sponsoredAd.models.SponsoredAdModel
import com.ebay.core.logging.Logger
import java.util.ConcurrentModificationException

open class SrpAdsAdapter(
    fragment: BaseAdListFragment<*>,
    repository: AdRepository,
    pageType: AdListRecyclerViewAdapter.PageType,
    requestedViewType: AdListRecyclerViewAdapter.DisplayType,
    mode: BaseRecyclerViewAdapter.ActivationMode
) : PagedAdListAdapter(fragment, repository, pageType, requestedViewType, mode) {
    /**
     * Sponsored ads created since the last removeSponsoredAds, compared against iMaxSrpAdsInMemory
     * in enforceMemoryLimit.
     */
    private var srpAdCount = 0
    /**
     * Running count of organic ads seen by the debug log; only clearAdList resets it.
     */
    private var organicAdCount = 0
    /**
     * Passed to the text, top and bottom ad factories; may be null.
     */
    private var parentView: ViewGroup? = null
    /**
     * Bounds which display ads load as soon as they are created.
     */
    private var scrollPosition = 0

    /**
     * Items that were replaced by sponsored ads, keyed by their list index, so they can be
     * re-inserted into the list.
     */
    private val cachedAds = SparseArray<AdInterface>()
    /**
     * Only used to answer getEmbeddedTopAdPosition.
     */
    private var embeddedTopAdPlacer = EmbeddedTopAdSelector()

    fun setParentView(parentView: ViewGroup?) {
        this.parentView = parentView
    }

    fun setScrollPosition(scrollPosition: Int) {
        this.scrollPosition = scrollPosition
    }

    /**
     * Items are wrapped one by one while being appended, so the memory limit scans only items
     * already in the list. Display ads created here load only inside the scroll window.
     */
    override fun setData(adList: List<AdInterface>) {
        clearAdList()
        val size = adList.size
        for (i in 0 until size) {
            val ai: AdInterface = wrapAd(adList[i], i, false)
            mAdList.add(ai)
        }
        notifyDataSetChanged()
        if (StateUtils().isSrpAdListDebug) {
            logSrpAds(0, mAdList.size)
        }
    }

    /**
     * Re-initialises srpDefinition before any new ad is resolved against it; srpAdCount is left
     * unchanged here.
     */
    override fun clearAdList() {
        cachedAds?.clear()
        organicAdCount = 0
        SponsoredAdConfig2.getInstance().srpDefinition.initialize()
        super.clearAdList()
    }

    /**
     * Display ads for items added after setData always load at once, whatever the scroll position.
     */
    override fun add(newAd: AdInterface) {
        val offset = mAdList.size
        mAdList.add(wrapAd(newAd, mAdList.size, true))
        notifyItemRangeInserted(offset, 1)
        if (StateUtils().isSrpAdListDebug) {
            logSrpAds(offset, 1)
        }
    }

    /**
     * Returns the sponsored ad in place of the item when its provider asks for one, keeping the
     * item in cachedAds so a refresh can restore it; otherwise returns the item itself.
     */
    private fun wrapAd(ai: AdInterface, index: Int, loadImmediately: Boolean): AdInterface {
        val sponsoredAd: SponsoredAd? = createSponsoredAd(ai, index, loadImmediately)
        if (sponsoredAd != null) {
            cachedAds?.put(index, ai)
            return sponsoredAd
        }
        return ai
    }

    private fun createSponsoredAd(ai: AdInterface, index: Int, loadImmediately: Boolean): SponsoredAd? {
        // NEW_SRP_TEXT_AD and NEW_SRP_TEXT_AD_PAGE_BASED build the same text ad; every other
        // provider gets no sponsored ad.
        val sponsoredAd = when (ai.adProvider) {
            AdProvider.NEW_SRP_DISPLAY_AD -> createSrpAd(index, loadImmediately)
            AdProvider.NEW_SRP_TEXT_AD -> createTextAd(index)
            AdProvider.NEW_SRP_TEXT_AD_PAGE_BASED -> createTextAd(index)
            AdProvider.NEW_SRP_TOP_AD -> createTopAd()
            AdProvider.NEW_SRP_BOTTOM_AD -> createBottomAd(index)
            else -> null
        }
        // The limit is checked after the new ad is built but before it joins the list, so the ad
        // evicted is one already in the list.
        sponsoredAd?.let { enforceMemoryLimit() }
        return sponsoredAd
    }

    private fun enforceMemoryLimit() {
        val maxSrpAdsInMemory: Long = FirebaseRemoteConfigManager.getConfig().getLong("iMaxSrpAdsInMemory")
        // A cap of 0 or less disables the limit. With a cap of 3 and three created, the first
        // sponsored item that is not an EmptySponsoredAd is swapped for a placeholder and the
        // count drops to 2. It then returns to 3 for the new ad.
        if (maxSrpAdsInMemory > 0 && srpAdCount >= maxSrpAdsInMemory) {
            var firstSponsoredAdIndex = -1
            // Find the first sponsored ad index
            val iterator: MutableIterator<AdInterface?> = mAdList.iterator()
            var index = 0
            while (iterator.hasNext()) {
                val ai = iterator.next()
                if (ai is SponsoredAd && ai !is EmptySponsoredAd) {
                    firstSponsoredAdIndex = index
                    break
                }
                index++
            }

            // Replace the first sponsored ad item with an empty placeholder
            if (firstSponsoredAdIndex >= 0) {
                destroyAdAt(firstSponsoredAdIndex)
                addAtPosition(EmptySponsoredAd(), firstSponsoredAdIndex)
            }
            srpAdCount--
        }
        srpAdCount++
    }

    /**
     * Sponsored items are destroyed while still in the list, and the cache is emptied so no later
     * refresh restores old items.
     */
    override fun removeAllAds() {
        removeSponsoredAds()
        cachedAds?.clear()
        super.removeAllAds()
    }

    fun getEmbeddedTopAdPosition(ad: Ad, scrollPosition: Int): Int {
        return embeddedTopAdPlacer.indexInCache(ad, scrollPosition)
    }

    /**
     * Display ads get a 1-based ordinal from getNextSponsoredNumber. With scrollPosition 12, an ad
     * at index 10 loads now and one at index 20 does not; the other ad kinds never call loadAd
     * here.
     */
    private fun createSrpAd(index: Int, loadImmediately: Boolean): SponsoredAdChainLoader {
        val adDefinition: SrpAdDefinition = SponsoredAdConfig2.getInstance().srpDefinition
        val adFactory: SponsoredAdFactory = SponsoredAdFactory
        val dfpParamData = this.getDfpParamData()
        val searchParameters: SearchParameters? = this.mSearchParameters
        val context: Context = this.mContext
        val chainLoader: SponsoredAdChainLoader =
            adDefinition.resolveAd(
                adFactory.createSrpDisplayAd(
                    dfpParamData,
                    searchParameters,
                    context,
                    index,
                    getNextSponsoredNumber(index)
                )
            )
        if (loadImmediately || isWithinScrollWindow(index)) {
            chainLoader.loadAd(null)
            Log.d(
                logTag,
                "Created ad at index: " + index + ", load immediately: Y, scroll position: " + scrollPosition
            )
        } else {
            Log.d(
                logTag,
                "Created ad at index: " + index + ", load immediately: N, scroll position: " + scrollPosition
            )
        }
        return chainLoader
    }

    /**
     * The factory receives how many items isAd reports as SRP_TEXT_AD at positions 0 through
     * index.
     */
    private fun createTextAd(index: Int): SponsoredAdChainLoader {
        val adDefinition: SrpAdDefinition = SponsoredAdConfig2.getInstance().srpDefinition
        val adFactory: SponsoredAdFactory = SponsoredAdFactory
        val dfpParamData = this.getDfpParamData()
        val searchParameters: SearchParameters? = this.mSearchParameters
        val context: Context = this.mContext
        return adDefinition.resolveAd(
            adFactory.createSrpTextAd(
                dfpParamData,
                searchParameters,
                context,
                index,
                countTextAdsUpTo(index),
                parentView
            )
        )
    }

    private fun createTopAd(): SponsoredAdChainLoader {
        val adDefinition: SrpAdDefinition = SponsoredAdConfig2.getInstance().srpDefinition
        val adFactory: SponsoredAdFactory = SponsoredAdFactory
        val dfpParamData = this.getDfpParamData()
        val searchParameters: SearchParameters? = this.mSearchParameters
        val context: Context = this.mContext
        return adDefinition.resolveAd(adFactory.createSrpTopAd(dfpParamData, searchParameters, context, parentView))
    }

    private fun createBottomAd(index: Int): SponsoredAdChainLoader {
        val adDefinition: SrpAdDefinition = SponsoredAdConfig2.getInstance().srpDefinition
        val adFactory: SponsoredAdFactory = SponsoredAdFactory
        val dfpParamData = this.getDfpParamData()
        val searchParameters: SearchParameters? = this.mSearchParameters
        val context: Context = this.mContext
        return adDefinition.resolveAd(
            adFactory.createSrpInlineBottomAd(
                dfpParamData,
                searchParameters,
                context,
                index,
                parentView
            )
        )
    }

    /**
     * Uses watchlistDefinition and the watchlist inline bottom factory, not srpDefinition.
     */
    private fun createPageAd(index: Int): SponsoredAdChainLoader {
        // Only tryAppendAd calls this, with the index at the end of the list.
        return SponsoredAdConfig2.getInstance().watchlistDefinition.resolveAd(
            SponsoredAdFactory.createWatchlistInlineBottomAd(
                this.getDfpParamData(),
                mContext,
                index,
                getNextSponsoredNumber(index)
            )
        )
    }

    /**
     * Indexes are gathered first and destroyed afterwards. AdSense and AdSense backfill items go
     * along with every SponsoredAd, and srpAdCount restarts at 0.
     */
    fun removeSponsoredAds() {
        val indexes: MutableList<Int> = ArrayList<Int>()
        var i = 0
        val size = mAdList.size
        while (i < size) {
            if (isSponsoredAt(i) || isAdsenseAt(i)) {
                indexes.add(i)
            }
            i++
        }
        destroyAdsAtIndexes(indexes)
        srpAdCount = 0
    }

    // Destroys from the last index to the first so the remaining indexes stay valid.
    private fun destroyAdsAtIndexes(indexes: List<Int>) {
        (indexes.size - 1 downTo 0).map { indexes[it] }.forEach { destroyAdAt(it) }
    }

    private fun isAdsenseAt(position: Int): Boolean {
        val isAdsense = isAd(AdProvider.ADSENSE_AD, position)
        return isAdsense || isAd(AdProvider.ADSENSE_BACKFILL_AD, position)
    }

    private fun isSponsoredAt(position: Int): Boolean {
        val item = this.getItemAtPosition(position)
        return item is SponsoredAd
    }

    /**
     * Both counters stop at whichever comes first, index or the last real item, so an index past
     * the end counts every real item.
     */
    private fun countTextAdsUpTo(index: Int): Int {
        val actualItemCount = this.getActualItemCount()
        var count = 0
        var i = 0
        while (i < actualItemCount && i <= index) {
            if (isAd(AdProvider.SRP_TEXT_AD, i)) {
                count++
            }
            i++
        }
        return count
    }

    private fun countSponsoredUpTo(index: Int): Int {
        val actualItemCount = this.getActualItemCount()
        var count = 0
        var i = 0
        while (i < actualItemCount && i <= index) {
            if (isSponsoredAt(i)) {
                count++
            }
            i++
        }
        return count
    }

    /**
     * With sponsored items at positions 3 and 8 and index 10, the result is 3.
     */
    private fun getNextSponsoredNumber(index: Int): Int {
        return countSponsoredUpTo(index) + 1
    }

    /**
     * Stores the parameters without touching the list; setDfpParamsAndRefresh also rebuilds it.
     */
    fun updateDfpParams(dfpParamData: SponsoredAdModel?) {
        mDfpParamData = dfpParamData
    }

    /**
     * Writes the page number as text into the current parameters' ad slot, so 3 becomes the string
     * 3; does nothing before parameters are set.
     */
    fun setPageNumber(pageNumber: Int) {
        mDfpParamData?.let {
            it.setAdSlot(pageNumber.toString())
        }
    }

    /**
     * Nothing is rebuilt while the list is empty. Cached items come back as plain items, not
     * re-wrapped. An extra ad may be appended only for WATCHLIST_INLINE_BOTTOM once no more pages
     * can load.
     */
    fun setDfpParamsAndRefresh(dfpParamData: SponsoredAdModel?) {
        mDfpParamData = dfpParamData
        if (mAdList.size > 0) {
            removeSponsoredAds()
            reinsertCachedAds()
            if (mDfpParamData != null) {
                when {
                    mDfpParamData!!.placement === SponsoredAdPlacement.WATCHLIST_INLINE_BOTTOM && !canLoadMore() -> {
                        tryAppendAd()
                    }
                }
            }
        }
    }

    /**
     * Re-inserts the cached items at their original indexes.
     */
    private fun reinsertCachedAds() {
        // Keys come in ascending order, so each item returns after lower indexes are back in
        // place. Indexes past the list end are dropped. A change to the cache during the
        // loop throws.
        cachedAds?.apply {
            val size = size()
            for (i in 0 until size) {
                val index = keyAt(i)

                // We need to make sure size has not changed to prevent potential exception
                if (size == cachedAds.size()) {
                    val ad = valueAt(i)
                    // An index equal to the size appends: with five items, key 5 lands at the end
                    // and key 7 is skipped. Entries stay in the cache afterwards.
                    if (index <= mAdList.size) {
                        mAdList.add(index, ad)
                        notifyItemInserted(index)
                    }
                } else {
                    throw ConcurrentModificationException()
                }
            }
        }
    }

    /**
     * Returns whether an ad was appended. The previous last item is rebound as well.
     */
    protected fun tryAppendAd(): Boolean {
        if (canAppendAd()) {
            val offset = mAdList.size
            mAdList.add(createPageAd(offset))
            notifyItemInserted(offset)
            if (offset > 0) notifyItemChanged(offset - 1)
            return true
        }
        return false
    }

    /**
     * Checks if its OK to append inline bottom Sponsored Ad.
     *
     * @return true if its can append new Sponsored Ad to current list
     */
    private fun canAppendAd(): Boolean {
        // Returns false for an empty list, when the item at the last real position is already
        // sponsored, or when parameters are missing.
        return isDfpEnabledForPlacement() && actualItemCount > 0 && !isSponsoredAt(actualItemCount - 1) && mDfpParamData != null
    }

    /**
     * Checks if the placement for Sponsored Ads is enabled.
     *
     * @return boolean value if placement is enabled.
     */
    private fun isDfpEnabledForPlacement(): Boolean {
        // Only SRP_DISPLAY and WATCHLIST_INLINE_BOTTOM can be enabled; null parameters or any
        // other placement give false.
        var enabled = false
        mDfpParamData?.let {
            when (mDfpParamData!!.placement) {
                SponsoredAdPlacement.SRP_DISPLAY -> enabled = SponsoredAdConfig2.getInstance().isInterstitialEnabled()
                SponsoredAdPlacement.WATCHLIST_INLINE_BOTTOM ->
                    enabled = FavoritesSettings.load().hasFavoritesFlag()

                else -> Unit
            }
        }
        return enabled
    }

    /**
     * organicAdCount accumulates across calls, so each logged count covers every organic item
     * logged since clearAdList.
     */
    private fun logSrpAds(offset: Int, count: Int) {
        for (i in offset until offset + count) {
            val ai: AdInterface = mAdList[i]
            if (ai is Ad && ai.isOrganicAd) {
                organicAdCount++
            }
            Logger.logDebug(
                logTag,
                "Srp index: " + i + ", Organic ad count: " + organicAdCount + " - " + describeAdProviders(
                    ai
                )
            )
        }
    }

    /**
     * A chain loader with two providers prints as its placement, a colon, then the two provider
     * class names separated by a comma with no trailing comma; other items print their provider.
     */
    private fun describeAdProviders(ai: AdInterface): String {
        return if (ai is SponsoredAdChainLoader) {
            val adChainLoader: SponsoredAdChainLoader = ai
            var s = "${adChainLoader.paramData.sponsoredAdPlacement} : "
            adChainLoader.providers.forEachIndexed { index, provider ->
                s += provider::class.java.simpleName
                if (index != adChainLoader.providers.size - 1) {
                    s += ", "
                }
            }
            s
        } else {
            ai.adProvider.toString()
        }
    }

    /**
     * A scrollPosition of 0 loads every index; otherwise only indexes up to it load.
     */
    private fun isWithinScrollWindow(index: Int): Boolean {
        return scrollPosition == 0 || index <= scrollPosition
    }

    companion object {
        private val logTag = Logger.tagFor(
            SrpAdsAdapter::class.java
        )
    }
}
