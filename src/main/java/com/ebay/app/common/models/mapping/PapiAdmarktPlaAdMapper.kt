/*
 * Builds an Ad from a raw Admarkt PLA record. mapFromRaw creates a fresh Ad, marks it as having no
 * listing fee, then fills basic info, price and picture data, each helper writing its own set of
 * Ad fields. Nullable raw values mostly become an empty string. The currency falls back to the
 * supported default code.
 */
package com.ebay.app.common.models.mapping

import android.text.Html
import com.ebay.app.common.api.Mapper
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.AdPicture
import com.ebay.app.common.models.AdPictureList
import com.ebay.app.common.models.SupportedCurrency
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.models.raw.RawPapiAdmarktPlaAd

/**
 *
 * Mapper to map PAPI Admarkt PLA model [RawPapiAdmarktPlaAd] to [Ad].
 *
 *
 * @param appConfig: [AppConfig]
 */
class PapiAdmarktPlaAdMapper(val appConfig: AppConfig = AppConfig.instanceOf()) : Mapper<Ad, RawPapiAdmarktPlaAd> {

    companion object {
        private const val DEFAULT_STRING = ""
    }

    override fun mapFromRaw(rawAd: RawPapiAdmarktPlaAd): Ad {
        val ad = Ad()
        ad.setAdHasListingFee(false)
        mapBasicAdInfo(rawAd, ad)
        mapPriceData(rawAd, ad)
        mapPictureUrl(rawAd, ad)
        return ad
    }

    private fun mapPictureUrl(rawAd: RawPapiAdmarktPlaAd, ad: Ad) {
        val adPictureList = AdPictureList()
        val adPicture = AdPicture()
        // One picture is always added, stored under the key from appConfig.customAttribute. The
        // string template converts the raw value to text.
        adPicture.imageUrls[appConfig.customAttribute] = "${rawAd.pictureUrl}"
        adPictureList.add(adPicture)
        ad.pictures = adPictureList
        // A missing product URL becomes an empty string.
        ad.setCasProductUrl(rawAd.productUrl?.toString() ?: DEFAULT_STRING)
    }

    private fun mapBasicAdInfo(rawAd: RawPapiAdmarktPlaAd, ad: Ad) {
        // A missing or blank title leaves ad.title unchanged. Html.fromHtml strips markup and
        // decodes entities, so "A &amp; B" becomes "A & B".
        rawAd.title?.takeIf { it.isNotBlank() }?.let {
            ad.title = Html.fromHtml(it).toString()
        }
        ad.id = rawAd.id
        ad.casBusinessName = rawAd.businessName ?: DEFAULT_STRING
        // channelId is turned into text, and a missing one becomes an empty string.
        ad.channelId = rawAd.channelId?.toString() ?: DEFAULT_STRING
    }

    private fun mapPriceData(rawAd: RawPapiAdmarktPlaAd, ad: Ad) {
        val rawPrice = rawAd.price
        // With no raw price, priceValue, priceType and highestPriceValue all become empty strings,
        // and the currency still gets the default code.
        ad.priceValue = rawPrice?.amount?.toString() ?: DEFAULT_STRING
        ad.priceType = rawPrice?.type ?: DEFAULT_STRING
        ad.highestPriceValue = rawPrice?.highestPrice?.toString() ?: DEFAULT_STRING

        // A blank currency such as " " is treated like a missing one, so it also gets the default
        // code.
        ad.currencyCode = rawPrice?.currency?.takeIf { it.isNotBlank() }
                ?: SupportedCurrency.getDefaultCurrencyCode()
    }
}
