package com.ebay.app.postAd.utils

/**
 * How the post form asks for the ad's location: an exact address or only an area (fuzzy), with or
 * without a postal code.
 */
enum class LocationViewState {
    PRECISE_WITH_POSTAL,
    PRECISE_WITHOUT_POSTAL,
    FUZZY_WITH_POSTAL,
    FUZZY_WITHOUT_POSTAL
}
