package com.ebay.app.postAd.utils

/**
 * Where the location on the post form's map came from: nothing yet, the ad's own location, the
 * device's position, a suggestion, the user's typing or the user moving the map.
 */
enum class UniversalLocationMapState {
    INITIAL_EMPTY,
    INITIAL_PREFILL,
    GEOLOCATION,
    SUGGESTED,
    USER_ENTRY,
    USER_MAP_MOVE
}
