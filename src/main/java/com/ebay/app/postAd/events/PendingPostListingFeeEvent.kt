/*
 * Carries a listing fee feature; data-class equality compares that feature.
 */
package com.ebay.app.postAd.events

import com.ebay.app.featurePurchase.models.PurchasableFeature

data class PendingPostListingFeeEvent(private val listingFeeFeature: PurchasableFeature)
