package com.ebay.app.common.models.mapping

import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.models.ad.raw.RawCapiAd
import io.reactivex.Single

/**
 * Maps a raw CAPI single ad object to it's [Ad] equivalent.
 */
class SingleCapiAdMapper(private val capiAdMapper: CapiAdMapper  = CapiAdMapper()) {

    /**
     * Mapping runs on subscription, and an exception from the mapper is delivered as onError.
     */
    fun mapFromRaw(rawAd: Single<RawCapiAd>): Single<Ad> {
        return rawAd.map { capiAdMapper.mapFromRaw(it) }
    }
}
