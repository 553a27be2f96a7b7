/*
 * Turns a raw PapiAdmarktPla ads response into an AdList and can serve as an RxJava function
 * returning a completed Single. map creates a fresh AdList in a field that mapAds then fills, so
 * mapAds only works after map has assigned it. A null response yields a new, unfilled AdList.
 */
package com.ebay.app.common.models.mapping

import com.ebay.app.common.models.AdList
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.models.raw.RawPapiAdmarktPlaAds

import io.reactivex.functions.Function
import io.reactivex.Single
import io.reactivex.SingleSource

class PapiAdmarktPlaAdListMapper(private val adMapper: PapiAdmarktPlaAdMapper = PapiAdmarktPlaAdMapper()) : Function<RawPapiAdmarktPlaAds, SingleSource<AdList>> {

    private lateinit var adList: AdList

    override fun apply(rawAds: RawPapiAdmarktPlaAds): SingleSource<AdList> = Single.just(map(rawAds))

    fun map(ads: RawPapiAdmarktPlaAds?): AdList {
        adList = AdList()
        if (ads != null) {
            adList.totalAds = if (ads.admarktPlaAds.isNullOrEmpty()) Integer.MAX_VALUE else 0
            mapAds(ads)
        }
        return adList
    }

    private fun mapAds(ads: RawPapiAdmarktPlaAds) {
        val adsArray = ArrayList<Ad>()

        // A null ad array leaves adList.adList as an empty list, and each present raw ad is mapped
        // in order.
        ads.admarktPlaAds?.forEach {
            adsArray.add(adMapper.mapFromRaw(it))
        }

        adList.adList = adsArray
    }
}
