/*
 * Builds SponsoredAdContext values for sponsored-ad tracking from a search or a single listing.
 * Each method looks up the level-1 and level-2 category ids through the category repository and
 * the level-1 location id through the location repository. The search, listing and zero-result
 * entry points differ only in the tracking page and list position they set. The request-count and
 * experiment fields are never set here and keep their null defaults.
 */
package com.ebay.app.sponsoredAd.models

import com.ebay.app.common.categories.CategoryManager
import com.ebay.app.common.location.LocationManager
import com.ebay.app.common.location.models.Location
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.search.models.SearchParameters

/**
 * Repositories default to their shared instances and can be replaced by passing others.
 */
class SponsoredAdContextFactory(
    private val categoryRepository: CategoryManager = CategoryManager.getInstance(),
    private val locationRepository: LocationManager = LocationManager.getInstance()
) {
    /**
     * The caller's position and page pass through unchanged, so a position of 3 gives
     * positionInList 3.
     */
    fun createContext(
        position: Int,
        searchParameters: SearchParameters,
        page: SponsoredAdTrackingPage
    ): SponsoredAdContext {
        // The category is fetched twice, once per level; a missing level yields null rather than
        // an error.
        val l1Category = categoryRepository.getItem(searchParameters.categoryId).l1OrNull?.id
        val l2Category = categoryRepository.getItem(searchParameters.categoryId).l2OrNull?.id
        val l1Location = resolveSearchLocationId(searchParameters)
        return SponsoredAdContext(
            page,
            l1Category,
            l2Category,
            position,
            l1Location
        )
    }

    /**
     * A listing's detail page always uses VIEW_ITEM_PAGE and position 1, with category and
     * location taken from the ad itself.
     */
    fun createContextForAd(
        ad: Ad
    ): SponsoredAdContext {
        val page = SponsoredAdTrackingPage.VIEW_ITEM_PAGE
        val l1Category = categoryRepository.getItem(ad.categoryId).l1OrNull?.id
        val l2Category = categoryRepository.getItem(ad.categoryId).l2OrNull?.id
        val l1Location = resolveAdLocationId(ad)
        return SponsoredAdContext(
            page,
            l1Category,
            l2Category,
            1,
            l1Location
        )
    }

    /**
     * A zero-result search always uses ZERO_SEARCH_RESULT_LIST and position 1, whatever the slot's
     * real place in the list.
     */
    fun createContextForSearch(
        searchParameters: SearchParameters
    ): SponsoredAdContext {
        val page = SponsoredAdTrackingPage.ZERO_SEARCH_RESULT_LIST
        val l1Category = categoryRepository.getItem(searchParameters.categoryId).l1OrNull?.id
        val l2Category = categoryRepository.getItem(searchParameters.categoryId).l2OrNull?.id
        val l1Location = resolveSearchLocationId(searchParameters)
        return SponsoredAdContext(
            page,
            l1Category,
            l2Category,
            1,
            l1Location
        )
    }
    private fun resolveAdLocationId(ad: Ad): String? {
        // The cast requires the lookup to return a Location; a null or any other result makes it
        // throw instead of returning null.
        val location = locationRepository.getItem(ad.locationId) as Location
        return location.l1OrNull?.id
    }

    private fun resolveSearchLocationId(parameters: SearchParameters): String? {
        // Reads only the search's first location id, so later locations in a multi-location search
        // do not affect the context.
        val location = locationRepository.getItem(parameters.firstLocationIdOrEmpty) as Location
        return location.l1OrNull?.id
    }

}
