/*
 * Turns a RawCapiPicture into an already-completed Single of AdPicture so it can serve as an
 * RxJava function. The fields are copied onto a new AdPicture by the injected AdPictureMapper.
 */
package com.ebay.app.common.models.mapping

import com.ebay.app.common.models.AdPicture
import com.ebay.app.common.models.ad.raw.RawCapiPicture

import io.reactivex.functions.Function
import io.reactivex.Single
import io.reactivex.SingleSource

class CapiAdPictureMapper(private val pictureMapper: AdPictureMapper = AdPictureMapper()) : Function<RawCapiPicture, SingleSource<AdPicture>> {

    override fun apply(rawPicture: RawCapiPicture): SingleSource<AdPicture> = Single.just(map(rawPicture))

    fun map(rawPicture: RawCapiPicture): AdPicture {
        val mappedPicture = AdPicture()
        pictureMapper.mapOnto(rawPicture, mappedPicture)

        return mappedPicture
    }
}
