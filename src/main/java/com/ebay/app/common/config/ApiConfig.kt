/*
 * Records, for each API operation, which of three backend kinds serves it. An ApiConfig is an
 * immutable data class, so a different routing means a new instance, built with copy() or the
 * constructor, that overrides the relevant fields.
 */
package com.ebay.app.common.config

@Suppress("WeakerAccess")
data class ApiConfig(
    val category: ApiType,
    val categorySuggestions: ApiType,
    val location: ApiType,
    val locationSuggestions: ApiType,
    val nearestLocation: ApiType,
    val postAd: ApiType,
    val savedSearches: ApiType,
    val searchAds: ApiType,
    val userAds: ApiType,
    val userAdDetails: ApiType,
    val adDetails: ApiType,
    val login: ApiType,
    val accountActivation: ApiType,
    val watchlist: ApiType,
    val subscribeToNotifications: ApiType,
    val unsubscribeToNotifications: ApiType,
    val myProfile: ApiType,
    val publicProfile: ApiType,
    val updateMyProfile: ApiType,
    val editMyProfile: ApiType,
    val searchSuggestions: ApiType,
    val ads: ApiType,
    val adCounters: ApiType,
    val registerNewUser: ApiType,
    val notificationCenter: ApiType
) {

    /**
     * Each operation in ApiConfig maps to exactly one of these values.
     */
    enum class ApiType {
        CAPI,
        PAPI,
        MAPI
    }

    companion object {
        /**
         * Every operation is routed to CAPI, except notificationCenter, which goes to MAPI.
         */
        private val defaultConfig = ApiConfig(
            category = ApiType.CAPI,
            categorySuggestions = ApiType.CAPI,
            location = ApiType.CAPI,
            locationSuggestions = ApiType.CAPI,
            nearestLocation = ApiType.CAPI,
            postAd = ApiType.CAPI,
            savedSearches = ApiType.CAPI,
            searchAds = ApiType.CAPI,
            userAds = ApiType.CAPI,
            userAdDetails = ApiType.CAPI,
            adDetails = ApiType.CAPI,
            login = ApiType.CAPI,
            accountActivation = ApiType.CAPI,
            watchlist = ApiType.CAPI,
            subscribeToNotifications = ApiType.CAPI,
            unsubscribeToNotifications = ApiType.CAPI,
            myProfile = ApiType.CAPI,
            publicProfile = ApiType.CAPI,
            updateMyProfile = ApiType.CAPI,
            editMyProfile = ApiType.CAPI,
            searchSuggestions = ApiType.CAPI,
            ads = ApiType.CAPI,
            adCounters = ApiType.CAPI,
            registerNewUser = ApiType.CAPI,
            notificationCenter = ApiType.MAPI
        )
    }

}
