/*
 * Declares how to store ads with search parameters and an index, select an ad, and read one by
 * index.
 */
package com.ebay.app.search.cache

import com.ebay.app.common.models.AdInterface
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.search.models.SearchParameters

interface AdListProvider {
    fun setAds(ads: List<Ad>, searchParameters: SearchParameters?, adIndex: Int)
    fun selectAd(ads: List<Ad>, adProvider: AdInterface.AdProvider): Ad?
    fun getAdAt(index: Int): Ad?
}
