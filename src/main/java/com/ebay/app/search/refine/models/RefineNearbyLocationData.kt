package com.ebay.app.search.refine.models

/**
 * The point a "near me" search is centred on and the distance it reaches; the distance follows
 * the search's.
 */
class RefineNearbyLocationData(val latitude: String?, val longitude: String?, private var distance: String?) {
    val maxDistance: String?
        get() = distance

    fun setMaxDistance(maxDistance: String?) {
        distance = maxDistance
    }
}
