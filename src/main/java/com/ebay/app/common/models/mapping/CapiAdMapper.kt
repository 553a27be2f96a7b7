/*
 * Turns an ad parsed by Simple XML into the domain Ad. It copies the ad field by field into a TkAd
 * and passes that to one TkAdMapper, which it holds for its whole lifetime. Both setRequestAd and
 * mapFromRaw forward to that same TkAdMapper, so anything it keeps from setRequestAd is there for
 * later mapFromRaw calls. Only toTkAd is logic of its own; every rule about what the resulting Ad
 * holds belongs to TkAdMapper.
 */
package com.ebay.app.common.models.mapping

import com.ebay.app.common.api.Mapper
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.models.ad.raw.RawCapiAd
import com.ebay.app.common.models.ad.raw.TkAd
import com.ebay.app.common.models.ad.raw.TkAdAddress
import com.ebay.app.common.models.ad.raw.TkAdAttribute
import com.ebay.app.common.models.ad.raw.TkAdCategory
import com.ebay.app.common.models.ad.raw.TkAdContactMethod
import com.ebay.app.common.models.ad.raw.TkAdContactMethods
import com.ebay.app.common.models.ad.raw.TkAdExtendedInfo
import com.ebay.app.common.models.ad.raw.TkAdLink
import com.ebay.app.common.models.ad.raw.TkAdLocation
import com.ebay.app.common.models.ad.raw.TkAdPicture
import com.ebay.app.common.models.ad.raw.TkAdPictureLink
import com.ebay.app.common.models.ad.raw.TkAdPrice
import com.ebay.app.common.models.ad.raw.TkAdPriceFrequency
import com.ebay.app.common.models.ad.raw.TkAdStatus
import com.ebay.app.common.models.ad.raw.TkAdSupportedValue
import com.ebay.app.common.models.ad.raw.TkAdType
import com.ebay.app.common.models.ad.raw.TkAdValueElement
import com.ebay.app.common.models.ad.raw.TkCurrencyIsoCode
import com.ebay.app.common.models.ad.raw.TkFeatureActive
import com.ebay.app.common.models.ad.raw.TkFeaturesActive
import com.ebay.app.common.models.ad.raw.TkPriceType
import com.ebay.app.common.models.ad.raw.TkTypeValue

/**
 * Maps an ad read with Simple XML to an [Ad]. The raw ad is the same XML as a [TkAd], so it is
 * carried over into one and mapped by [TkAdMapper], which holds the mapping rules for both.
 */
class CapiAdMapper @JvmOverloads constructor(preferExistingStats: Boolean = false) : Mapper<Ad, RawCapiAd> {

    private val tkAdMapper = TkAdMapper(preferExistingStats)

    /**
     * The given ad is filled in place, as [TkAdMapper.setRequestAd] does.
     */
    fun setRequestAd(ad: Ad) {
        tkAdMapper.setRequestAd(ad)
    }

    /**
     * A null raw ad is passed on as a null TkAd, so TkAdMapper alone decides what null maps to.
     */
    override fun mapFromRaw(raw: RawCapiAd?): Ad = tkAdMapper.mapFromRaw(raw?.let { toTkAd(it) })

    /**
     * Copies the fields RawCapiAd shares with TkAd and renames where they differ: a picture link's
     * urlHref and relSize become href and rel, and an attribute's search becomes searchParam.
     * locale, version, videos, adSlots, userLogos, priceOptions, featuresGroupActive,
     * mapViewCount, phoneClickCount, externalReferenceId and region are not passed, so they keep
     * TkAd's defaults.
     */
    private fun toTkAd(raw: RawCapiAd): TkAd = TkAd(
            id = raw.id,
            title = raw.title,
            description = raw.description,
            category = raw.category?.let { TkAdCategory(id = it.mId, idName = it.mIdName, localizedName = it.mName) },
            locations = raw.locations?.map {
                // TkAdLocation holds coordinates as text, so they go through toString: a latitude
                // of 43.5 becomes "43.5", and a null one stays null.
                TkAdLocation(id = it.mId, idName = it.mIdName, localizedName = it.mName,
                        latitude = it.mLatitude?.toString(), longitude = it.mLongitude?.toString())
            },
            type = raw.type?.let { TkAdType(it.value) },
            status = raw.status?.let { TkAdStatus(it.value) },
            price = raw.price?.let {
                // The price type and the currency are each wrapped in a TkTypeValue only when
                // present. A missing one leaves the field null rather than a wrapper around null.
                TkAdPrice(amount = it.amount,
                        priceType = it.priceType?.let { type -> TkPriceType(TkTypeValue(value = type.value)) },
                        currencyIsoCode = it.currencyIsoCode?.let { code -> TkCurrencyIsoCode(TkTypeValue(value = code.value)) })
            },
            priceFrequency = raw.priceFrequency?.let { TkAdPriceFrequency(TkTypeValue(value = it.value)) },
            highestPrice = raw.highestPrice,
            address = raw.address?.let {
                // The address is copied member by member, including its own visibleOnMap, which is
                // separate from the ad-level visibleOnMap below.
                TkAdAddress(fullAddress = it.fullAddress, street = it.street, city = it.city, state = it.state,
                        zipCode = it.zipCode, latitude = it.latitude, longitude = it.longitude,
                        radius = it.radius, visibleOnMap = it.visibleOnMap)
            },
            pictures = raw.pictures?.map { picture ->
                TkAdPicture(picture.links.map { TkAdPictureLink(href = it.urlHref, rel = it.relSize) })
            },
            attributes = raw.attributes?.map { attribute ->
                TkAdAttribute(name = attribute.name, type = attribute.type, localizedLabel = attribute.localizedLabel,
                        subType = attribute.subType, dependentName = attribute.dependentName,
                        parentName = attribute.parentName, searchStyle = attribute.searchStyle,
                        searchParam = attribute.search, write = attribute.write, read = attribute.read,
                        valueElements = attribute.mValueElements?.map { TkAdValueElement(it.mValue, it.localizedLabel) },
                        supportedValues = attribute.supportedValues?.map { TkAdSupportedValue(it.value, it.localizedLabel) })
            },
            featuresActive = raw.featuresActive?.let { features ->
                TkFeaturesActive(features.map {
                    // Each active feature keeps only its name and dates. Further down, extended
                    // info is built only when it has links, so extended info without links maps to
                    // null, and contact methods go into a mutable list.
                    TkFeatureActive(name = it.name, startDateTime = it.startDateTime, endDateTime = it.endDateTime)
                })
            },
            links = raw.links?.map { TkAdLink(href = it.href, rel = it.rel) },
            extendedInfo = raw.extendedInfo?.links?.let { links -> TkAdExtendedInfo(extendedInfoLinks = links.map { TkAdLink(href = it.href, rel = it.rel) }) },
            contactMethods = raw.contactMethods?.let { methods -> TkAdContactMethods(methods.map { TkAdContactMethod(it.enabled, it.name) }.toMutableList()) },
            phone = raw.phone,
            email = raw.email,
            visibleOnMap = raw.visibleOnMap,
            posterName = raw.posterName,
            posterEmail = raw.posterEmail,
            accountId = raw.accountId,
            userId = raw.userId,
            startDateTime = raw.startDateTime,
            endDateTime = raw.endDateTime,
            modificationDateTime = raw.modificationDateTime,
            rank = raw.rank,
            viewAdCount = raw.viewAdCount,
            sourceId = raw.sourceId,
            channelId = raw.channelId,
            neighborhood = raw.neighborhood,
            replyTemplate = raw.replyTemplate
    )
}
