/*
 * Turns a raw home-feed list into an AdList by passing each raw ad to PapiHomeFeedAdMapper. map
 * replaces the adList field on every call, and mapAds then fills that same field, so mapAds
 * depends on map having set it first.
 */
package com.ebay.app.common.models.mapping

import com.ebay.app.common.api.Mapper
import com.ebay.app.common.models.AdList
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.models.raw.RawPapiHomeFeedAdList

/**
 * Mapper for PAPI home feed objects.
 *
 * @param adMapper: [PapiHomeFeedAdMapper]
 */
class PapiHomeFeedAdListMapper(private val adMapper : PapiHomeFeedAdMapper = PapiHomeFeedAdMapper())
    : Mapper<AdList, RawPapiHomeFeedAdList> {

    private lateinit var adList: AdList

    /**
     * A null input gives null here, while map(null) returns an empty AdList.
     */
    override fun mapFromRaw(list: RawPapiHomeFeedAdList?): AdList? = list?.let { map(it) }

    fun map(from: RawPapiHomeFeedAdList?): AdList {
        adList = AdList()

        from?.let {
            // If ads is null or empty, totalAds is Int.MAX_VALUE; three ads give 0.
            adList.totalAds = if (it.ads.isNullOrEmpty()) Int.MAX_VALUE else 0
            mapAds(it)
        }
        return adList
    }

    private fun mapAds(from: RawPapiHomeFeedAdList) {
        val mappedAds = ArrayList<Ad>()
        from.ads?.let { ads ->
            for (ad in ads) {
                mappedAds.add(adMapper.mapFromRaw(ad))
            }
        }
        // A null ads list still yields an empty list, not null.
        adList.adList = mappedAds
    }
}
