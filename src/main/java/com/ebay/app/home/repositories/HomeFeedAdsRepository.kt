/*
 * Loads home feed pages from the search API and keeps a cache of organic ads with sponsored ads
 * placed among them. Each page request sends either GPS coordinates or the current location id.
 * Results return through the base repository, and each delivery variant then posts a
 * HomeFeedLoadMoreEvent. onAdsUpdated and addAd work out the top and bottom sponsored positions
 * from the organic and text-ad counts. Page views first report impressions for the last loaded
 * page, and network errors post a HomeFeedErrorEvent.
 */
package com.ebay.app.home.repositories

import com.ebay.app.common.analytics.AdTracker
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.location.LocationManager
import com.ebay.app.common.models.AdInterface
import com.ebay.app.common.models.AdList
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.networking.api.ApiErrorCode
import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.common.profile.TrackedRunnable
import com.ebay.app.common.utils.LocationService
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.home.events.HomeFeedErrorEvent
import com.ebay.app.home.events.HomeFeedLoadMoreEvent
import com.ebay.app.search.cache.SearchAdRepository
import com.ebay.app.search.models.SearchParametersFactory
import com.ebay.app.sponsoredAd.insertion.HomeFeedAdInserter
import com.ebay.app.sponsoredAd.insertion.NativeAfsAdInserter
import com.ebay.app.sponsoredAd.insertion.SponsoredAdInserter
import org.greenrobot.eventbus.EventBus

/**
 * The singleton returned by [HomeFeedAdsRepository.getInstance] manages pages of ad results
 * for the home feed, 50 ads per page.
 */
class HomeFeedAdsRepository private constructor(
    val geolocation: LocationService = LocationService.getInstance()
) : SearchAdRepository(SearchParametersFactory.getInstance()
        .emptySearchParameters) {
    /**
     * The bottom slot's position comes after both organic and text ads, and the top slot's comes
     * right after the organic ads.
     */
    private val bottomAdSlot: SponsoredAdInserter = HomeFeedAdInserter()
    private val topAdSlot: SponsoredAdInserter = NativeAfsAdInserter()
    init {
        mPageSize = 50
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so every caller of getInstance shares one
         * repository.
         */
        private val lazyInstance: HomeFeedAdsRepository by lazy { HomeFeedAdsRepository() }

        @JvmStatic
        fun getInstance(): HomeFeedAdsRepository = lazyInstance
    }


    val lastAdList: AdList? get() = mLastPageOfAdsLoaded

    public override fun resetContent() {
        super.resetContent()
    }

    override fun createGetAdsTask(pageNumber: Int, pageSize: Int): TrackedRunnable {
        return PageTask(pageNumber, pageSize, Runnable {
            val location = geolocation.lastKnownLocation
            // Coordinates are sent only when the GPS flag is set and a last known location exists.
            // If either is missing, the request uses LocationManager's current id under
            // "locationId".
            val locationParams: Map<String, String> =
                if (StateUtils().isUseGpsLocationOnHomeFeed && location != null) {
                     mapOf(
                        "latitude" to location.latitude.toString(),
                        "longitude" to location.longitude.toString()
                    )
                } else {
                    val locationRepository = LocationManager.getInstance()
                    val finalLocationId =
                        locationRepository.currentId
                    mapOf("locationId" to finalLocationId)
                }

            val zap =
                searchApi.getHomePageFeed(
                    locationParams,
                    pageNumber,
                    pageSize
                )


            // The response is handled by a PageResponseCallback that is tied to this page number.
            zap.clone().enqueue((PageResponseCallback(pageNumber)))

        })
    }

    override fun deliverAdsList(replacing: Boolean) {
        super.deliverAdsList(replacing)
        // The event is posted after the base delivery so that subscribers see the updated list.
        EventBus.getDefault().post(HomeFeedLoadMoreEvent())
    }

    override fun notifyPageView() {
        // Impressions are tracked before the base page-view notification.
        trackLastPageImpressions()
        super.notifyPageView()
    }

    fun trackLastPageImpressions() {
        mLastPageOfAdsLoaded?.adList?.let {
            trackImpressions(it)
        }
    }

    /**
     * Rebuilds the cache from ads. After each ad is appended, the organic count is refreshed and
     * both inserters get a chance to add an ad. For example, with 3 organic ads and 1 text ad
     * cached, the top position is 2 and the bottom position is 3+1-1=3. Returns cachedAds.
     */
    fun onAdsUpdated(ads: List<Ad>): List<Ad> {
        mAdCache.clear()
        for (newAd in ads) {
            mAdCache.add(newAd)
            countOrganicAds()
            val topAdPosition = organicAdCount - 1
            val bottomAdPosition = organicAdCount + textAdCount() - 1

            //inserting ads would take care of both organic ads and ads insertion request,so get the count of organic ones and then insert the ad request into the repository
            insertSponsoredAd(topAdSlot, newAd, topAdPosition)
            insertSponsoredAd(bottomAdSlot, newAd, bottomAdPosition)
        }
        return cachedAds
    }

    /**
     * Returns the cache positions of the ads placed for this call. The map starts with addedAd at
     * the given position, and any ads the inserters append are added after it in insertion order.
     */
    fun addAd(addedAd: Ad, position:Int): Map<Int, Ad> {
        countOrganicAds()
        val sponsoredAdSlots = LinkedHashMap<Int, Ad>()
        sponsoredAdSlots[position] = addedAd
        val topAdPosition = organicAdCount-1
        val bottomAdPosition = organicAdCount+ textAdCount()  - 1

        insertSponsoredAd(
            topAdSlot,
            addedAd, topAdPosition, sponsoredAdSlots
        )

        insertSponsoredAd(
            bottomAdSlot,
            ad = addedAd,
            position = bottomAdPosition,
            sponsoredAdSlots = sponsoredAdSlots
        )

        return sponsoredAdSlots

    }


    private fun insertSponsoredAd(
        adInserter: SponsoredAdInserter,
        ad: Ad,
        position: Int,
        sponsoredAdSlots: MutableMap<Int, Ad> = LinkedHashMap()
    ) {
        // deliverAds may add entries to newAds. Any entry not already in the cache is appended to
        // the end of the cache, and its index is recorded. For example, with 10 cached ads and
        // newAds holding [ad, s], where ad is already cached, s is recorded at 10.
        val newAds = mutableListOf(ad)
        deliverAds(adInserter, newAds, position)

        //record this ad as being a a newly inserted ad.

        //get all the unique ads fron the newAds list and insert them into the cache
        newAds.forEach { item ->
            if(!mAdCache.contains(item)) {
                val addPosition = mAdCache.size
                mAdCache.add(item)
                sponsoredAdSlots[addPosition] = item
            }
        }
    }

    private fun trackImpressions(ads: List<Ad>) {
        // This sets indexes on the same Ad objects in place, so adReport is the input list itself.
        val adReport = setResultPageIndexes(ads)
        setResultPageIndexes(ads)

        val analyticsBuilder = AnalyticsBuilder()
        AdTracker().addAdsToEvent(analyticsBuilder, adReport, false)
        // Reported as a "ResultsImpressions" secondary action in the "Homepage" category.
        analyticsBuilder
            .useDefaultPageName()
            .setCategoryName("Homepage")
            .trackSecondaryAction("ResultsImpressions")
    }

    private fun setResultPageIndexes(ads: List<Ad>): List<Ad> {
        // Indexes are 1-based, so the first ad gets 1.
        ads.forEachIndexed { index, ad ->
            ad.resultPageIndex = index + 1
        }
        return ads
    }


    override fun deliverAdsList(replacing: Boolean, adWrappers: List<Ad>) {
        super.deliverAdsList(replacing, adWrappers)
        EventBus.getDefault()
            .post(HomeFeedLoadMoreEvent())
    }

    override fun deliverCachedList() {
        super.deliverCachedList()
        EventBus.getDefault().post(HomeFeedLoadMoreEvent())
    }

    override fun onNetworkErrorWhileRetrievingAds(error: ApiError?) {
        super.onNetworkErrorWhileRetrievingAds(error)
        // The first flag marks a network failure. The second flag is true when nothing is cached.
        if (error?.errorCode == ApiErrorCode.NETWORK_FAILURE_ERROR) {
            EventBus.getDefault().post(HomeFeedErrorEvent(true, cachedAds.size == 0))
        } else {
            EventBus.getDefault().post(HomeFeedErrorEvent(false, cachedAds.size == 0))
        }
    }

    /**
     * Counts cached ads from the HOME_FEED_TEXT_AD provider. This offsets the bottom sponsored
     * slot.
     */
    private fun textAdCount(): Int {
        return mAdCache
            .asSequence()
            .filter { it.adProvider == AdInterface.AdProvider.HOME_FEED_TEXT_AD }
            .count()
    }

    override fun canLoadMore(): Boolean {
        // Always true, so this repository never ends paging by itself.
        return true
    }

    /**
     * API errors are only passed on once some ads have been cached.
     */
    override fun notifyApiError(error: ApiError?) {
        if (cachedAds.size > 0) {
            super.notifyApiError(error)
        }
    }
}
