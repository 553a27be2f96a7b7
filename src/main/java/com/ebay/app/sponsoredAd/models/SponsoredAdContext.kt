/*
 * Tracking data for one sponsored-ad slot; page and list position are required, and the location,
 * category, request and experiment fields default to null.
 */
package com.ebay.app.sponsoredAd.models

data class SponsoredAdContext(
    val trackingPage: SponsoredAdTrackingPage,
    val l1Category: String? = null,
    val l2Category: String? = null,
    val positionInList: Int,
    val l1Location: String? = null,
    val adRequestedNumber: String? = null,
    val experimentName: String? = null,
    val experimentGroup: String? = null
)
