/*
 * Supplies carousel placeholders of sponsored listings for search result rows, and loads their ads
 * from the API. loadCarouselAds fills a cache keyed by search and row position and posts results
 * on the event bus. getAdForDefinition, called during insertion, turns cached entries into
 * placeholders for the last loaded search. Both share cachedAds and currentSearchParameters, so a
 * load must run for a search before rows can get its cached ads. Every request subscription goes
 * into one CompositeDisposable, which disposeAds ends.
 */
package com.ebay.app.admarkt

import com.ebay.app.admarkt.carousel.CarouselAdSource
import com.ebay.app.admarkt.models.AdmarktAdCacheKey
import com.ebay.app.admarkt.models.AdmarktCarouselPlaceholder
import com.ebay.app.admarkt.placeholder.CarouselPlaceholderHolder
import com.ebay.app.admarkt.placeholder.CarouselPlaceholderWrapper
import com.ebay.app.carousel.config.CarouselConfig
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.api.ApiService
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.AdList
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.search.models.SearchOrigin
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.search.models.SearchParametersFactory
import com.ebay.app.sponsoredAd.definitions.adInsertion.RowBasedAdPositionDefinition
import com.ebay.app.sponsoredAd.definitions.placeholders.SponsoredAdConfig
import com.ebay.app.sponsoredAd.insertion.SponsoredAdInserter
import com.ebay.core.networking.rx.NetworkCall
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus

class AdmarktCarouselManager(
    carouselProvider: CarouselConfig = AppConfig.instanceOf().createCarouselConfigAlt(),
    eventBus: EventBus = EventBus.getDefault(),
    admarktAdsDisposables: CompositeDisposable = CompositeDisposable(),
    searchParameterFactory: SearchParametersFactory = SearchParametersFactory.getInstance()
) : SponsoredAdInserter(false) {

    private val carouselConfig = carouselProvider

    private val eventBus = eventBus

    private val adsDisposables = admarktAdsDisposables

    private val searchParametersFactory = searchParameterFactory
    /**
     * Number of ads requested per API page.
     */
    private val pageSize = 2

    private val categoryId = 103

    private var requestPage = 0
    /**
     * Reset to false whenever the cache is cleared; hasEnoughAds reads it to decide whether a
     * request is skipped.
     */
    private var endReached: Boolean = false

    /**
     * Threshold used by hasEnoughAds.
     */
    private val minimumResultCount = 3

    /**
     * Maps category, location, keyword and row position to ads. An entry with an empty list is
     * written before a request starts, so later loads for the same key take the cache path and do
     * not request again.
     */
    private val cachedAds: MutableMap<AdmarktAdCacheKey, List<Ad>> = mutableMapOf()

    /**
     * Search the cache belongs to: getAdForDefinition builds its keys from it and hasSearchChanged
     * compares against it.
     */
    private var currentSearchParameters: SearchParameters = searchParametersFactory.emptySearchParameters

    /**
     * Initialize the sponsored ad definitions on reload.
     */
    override fun refreshDefinitions(searchParameters: SearchParameters) {
        // Ignores the passed search and leaves the inherited definitions holding a single carousel
        // source.
        definitions.apply {
            clear()
            add(CarouselAdSource())
        }
    }

    override fun getAdForDefinition(definition: RowBasedAdPositionDefinition, i: Int): Ad? =
        if (definition.isEnabled() && isPositionMatch(definition, i)) {
            // The key comes from the last search that loadCarouselAds handled, not from anything
            // passed in, so rows only find ads after a load for that search.
            val key = buildKey(currentSearchParameters, i)
            val exists = cachedAds.containsKey(key)
            val validKey = if (exists) key else null

            // On a cache hit the cached ads are copied into a new placeholder. Otherwise an empty
            // placeholder for row i is created, and only that one is posted as a
            // CarouselPlaceholderHolder.
            validKey?.let { adKey ->
                createPlaceholder(adKey, i)
            } ?: AdmarktCarouselPlaceholder()
                .apply { position = i }
                .also { eventBus.post(CarouselPlaceholderHolder(it)) }
        } else {
            null
        }

    /**
     * Load ads from the API and post them on the event bus, unless the carousel provider
     * indicates that ads should not be loaded
     */
    fun loadCarouselAds(apiProxy: ApiService, parameters: SearchParameters?, position: Int, page: Int) {
        // Nothing is loaded or posted when the carousel config is disabled or the search origin is
        // not allowed.
        if (isCarouselEnabled() && isSearchOriginAllowed(parameters)) {
            // A missing or non-numeric id becomes 0, e.g. locationIds ["abc"] gives 0, the same
            // value buildKey uses.
            val locationId = parameters?.locationIds?.firstOrNull()?.toIntOrNull() ?: 0
            val categoryId = parameters?.categoryId?.toIntOrNull() ?: 0
            val keyword = parameters?.keyword
            val cacheKey = buildKey(parameters, position)

            // Cache hit: reposts the cached ads, which may be the empty list from a load still
            // pending, and skips the network.
            if (cachedAds.containsKey(cacheKey)) {
                createPlaceholder(cacheKey, position)?.let {
                    eventBus.post(CarouselPlaceholderWrapper(it))
                }
                return
            }

            // Must run before currentSearchParameters is updated below, because it compares
            // against the previous search. A different search drops every cached position.
            if (hasSearchChanged(parameters)) {
                clearCache()
            }

            // Reserves the key with an empty list before the request, so a second call for the
            // same position returns from the cache branch above.
            putAds(parameters, position)

            currentSearchParameters = parameters ?: searchParametersFactory.emptySearchParameters

            // With the threshold of 3, once this key makes four cached entries (4 > 3) and
            // endReached is false, no request is made.
            if (hasEnoughAds(minimumResultCount)) {
                return
            }

            adsDisposables.add(
                apiProxy
                    .getAdmarktPlaAds(locationId, categoryId, this.categoryId, keyword, page, pageSize)
                    .subscribeWith(NetworkCall.factory.createObserver<AdList> {

                        setOnNextHandler { response ->
                            this@AdmarktCarouselManager.requestPage = page
                            // Records an empty or missing result list for analytics.
                            onAdsLoaded(response)

                            response.adList?.let {
                                val placeholder =
                                    AdmarktCarouselPlaceholder().apply {
                                        this.position = position
                                        ads.addAll(it)
                                    }
                                // Overwrites the reserved empty entry for this search and position
                                // with the loaded ads before posting them.
                                putAds(parameters, position, placeholder.ads)
                                if (!endReached) {
                                    endReached = it.size > 0
                                }
                                eventBus.post(CarouselPlaceholderWrapper(placeholder))
                            }
                        }

                        setErrorHandler {  }
                    })
            )
        }
    }

    fun onAdsLoaded(adList: AdList?) {
        // Reads as (size ?: 0) > 0, so a null response or a null list counts as empty.
        if (adList?.adList?.size ?: 0 > 0) {
            // do nothing if there are results
        } else {
            trackEmptyResults()
        }
    }

    private fun trackEmptyResults() {
        AnalyticsBuilder()
            .setLabel("numResults=0")
            .trackSecondaryAction("TopSpotLoaded")
    }

    fun disposeAds() {
        // A disposed CompositeDisposable disposes anything added later at once, so requests made
        // after this call are cancelled immediately.
        adsDisposables.dispose()
    }

    private fun clearCache() {
        cachedAds.clear()
        endReached = false
    }

    private fun hasEnoughAds(size: Int): Boolean {
        return cachedAds.size > size && !endReached
    }

    private fun putAds(parameters: SearchParameters?, position: Int, ads: MutableList<Ad> = mutableListOf()) {
        cachedAds[buildKey(parameters, position)] = ads
    }

    private fun hasSearchChanged(parameters: SearchParameters?): Boolean {
        val locationId = parameters?.locationIds?.firstOrNull()?.toIntOrNull() ?: 0
        val categoryId = parameters?.categoryId?.toIntOrNull() ?: 0
        val keyword = parameters?.keyword ?: ""

        val currentLocation = currentSearchParameters.locationIds?.firstOrNull()?.toIntOrNull() ?: 0
        val currentCategory = currentSearchParameters.categoryId?.toIntOrNull() ?: 0
        val currentKeyword = currentSearchParameters.keyword ?: ""

        // Null parameters compare as location 0, category 0 and an empty keyword, so a null
        // keyword and "" count as the same search.
        return !(locationId == currentLocation && categoryId == currentCategory && keyword == currentKeyword)
    }

    private fun buildKey(parameters: SearchParameters?, position: Int): AdmarktAdCacheKey {
        val locationId = parameters?.locationIds?.firstOrNull()?.toIntOrNull() ?: 0
        val categoryId = parameters?.categoryId?.toIntOrNull() ?: 0
        val keyword = parameters?.keyword ?: ""
        // Example: locationIds ["12","7"], categoryId "x", keyword null and position 5 give the
        // key (category 0, location 12, keyword "", position 5).
        return AdmarktAdCacheKey(categoryId, locationId, keyword, position)
    }

    /**
     * Null when nothing is cached for the key; the cached list is copied into the placeholder's
     * own ads list.
     */
    private fun createPlaceholder(cacheKey: AdmarktAdCacheKey, position: Int): AdmarktCarouselPlaceholder? =
        cachedAds[cacheKey]?.let {
            AdmarktCarouselPlaceholder().apply {
                this.position = position
                ads.addAll(it)
            }
        }

    private fun isCarouselEnabled() = carouselConfig.isEnabled()

    /**
     * Indicates if the current search origin should lead to ad load.
     *
     * @return true if carousel is allowed to show for the passed in params
     */
    private fun isSearchOriginAllowed(parameters: SearchParameters?): Boolean =
        parameters?.searchOrigin?.let {
            // Only SRP passes; null parameters or a null origin give false.
            getAllowedOrigins().contains(it)
        } ?: false

    /**
     * Origin of searches with ad carousel support
     */
    private fun getAllowedOrigins() = listOf(SearchOrigin.SRP)
}
