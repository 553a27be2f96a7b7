/*
 * Builds an Ad from a raw home-feed record. mapFromRaw runs the same steps as the PLA mapper, then
 * adds active features and the special ad type. The picture is stored under the normal image size
 * name. The user id is also copied.
 */
package com.ebay.app.common.models.mapping

import android.text.Html
import com.ebay.app.common.api.Mapper
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.AdPicture
import com.ebay.app.common.models.AdPictureList
import com.ebay.app.common.models.SupportedCurrency
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.models.ad.raw.RawPapiHomeFeedAd

/**
 * Mapper to map PAPI home feed model [RawPapiHomeFeedAd] to [Ad].
 *
 */
class PapiHomeFeedAdMapper(val appConfig: AppConfig = AppConfig.instanceOf()) : Mapper<Ad, RawPapiHomeFeedAd> {

    companion object {
        private const val DEFAULT_STRING = ""
    }

    override fun mapFromRaw(rawAd: RawPapiHomeFeedAd): Ad {
        val ad = Ad()
        ad.setAdHasListingFee(false)
        mapBasicAdInfo(rawAd, ad)
        mapPriceData(rawAd, ad)
        mapPictureUrl(rawAd, ad)
        mapFeatures(rawAd, ad)
        mapSpecialAdType(rawAd, ad)
        return ad
    }

    private fun mapFeatures(rawAd: RawPapiHomeFeedAd, ad: Ad) {
        val features = rawAd.features
        features?.let {
            // Features are added only when the raw list is present. Otherwise the Ad's features
            // are left as they were.
            ad.addActiveFeatures(it)
        }
    }

    private fun mapPictureUrl(rawAd: RawPapiHomeFeedAd, ad: Ad) {
        val adPictureList = AdPictureList()
        val adPicture = AdPicture()
        // The raw URL is stored as it is, under appConfig.normalImageSizeName.
        adPicture.imageUrls[appConfig.normalImageSizeName] = rawAd.pictureUrl
        adPictureList.add(adPicture)
        ad.pictures = adPictureList
    }

    private fun mapBasicAdInfo(rawAd: RawPapiHomeFeedAd, ad: Ad) {
        rawAd.title?.takeIf { it.isNotBlank() }?.let {
            ad.title = Html.fromHtml(it).toString()
        }
        ad.id = rawAd.id
        ad.userId = rawAd.userId
    }

    private fun mapPriceData(rawAd: RawPapiHomeFeedAd, ad: Ad) {
        val rawPrice = rawAd.price
        // With no raw price, only currencyCode is set, to the default code. The price fields keep
        // whatever the new Ad already holds.
        rawPrice?.let {
            ad.priceValue = it.amount?.toString() ?: DEFAULT_STRING
            // The type is converted to text with toString.
            ad.priceType = it.type?.toString() ?: DEFAULT_STRING
            ad.highestPriceValue = it.highestPrice?.toString() ?: DEFAULT_STRING
            ad.currencyCode = it.currency?.takeIf { it.isNotBlank() }
                    ?: SupportedCurrency.getDefaultCurrencyCode()
        } ?: run {
            ad.currencyCode = SupportedCurrency.getDefaultCurrencyCode()
        }
    }

    private fun mapSpecialAdType(rawAd: RawPapiHomeFeedAd, ad: Ad) {
        rawAd.specialAdType?.let {
            // valueOf looks up the enum constant by its exact name. It throws
            // IllegalArgumentException if the raw value's text does not match a constant of
            // Ad.SpecialAdType.
            ad.specialAdType = Ad.SpecialAdType.valueOf(it.toString())
        }
    }
}
