/*
 * Sponsored-ad placeholder for a carousel that holds a mutable list of ads plus a list position
 * and a page size. Equality and hashing use only position and pageSize, so two placeholders
 * holding different ads compare equal.
 */
package com.ebay.app.admarkt.models

import com.ebay.app.common.models.AdInterface
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.sponsoredAd.models.SponsoredAdPlaceholder

class AdmarktCarouselPlaceholder(
        adProvider: AdInterface.AdProvider = AdInterface.AdProvider.ADMARKT_CAROUSEL,
        var position: Int = -1,
        val pageSize: Int = 20,
        val adsInPlaceHolder: MutableList<Ad> = mutableListOf()) : SponsoredAdPlaceholder(adProvider) {

    /**
     * Returns the same list object as adsInPlaceHolder, so adding through either name changes
     * both.
     */
    val ads: MutableList<Ad> get() = adsInPlaceHolder

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AdmarktCarouselPlaceholder

        if (position != other.position) return false
        if (pageSize != other.pageSize) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + position
        result = 31 * result + pageSize
        return result
    }
}
