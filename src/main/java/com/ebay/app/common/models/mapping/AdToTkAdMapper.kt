/*
 * Builds the TkAd request model from an Ad by running a fixed sequence of mapping steps, each
 * writing its own group of fields onto one fresh TkAd. Most steps copy values directly. The
 * address and attribute steps leave fields unset when the source has nothing usable, and
 * attributes are also filtered and reformatted. The account id comes from the UserAccountManager
 * singleton, which is fetched lazily on the first mapping.
 */
package com.ebay.app.common.models.mapping

import com.ebay.app.common.exceptions.BlankOptionalAttributeException
import com.ebay.app.common.models.AttributeData
import com.ebay.app.common.models.AttributeData.AttributeType
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.models.ad.raw.TkAd
import com.ebay.app.common.models.ad.raw.TkAdAddress
import com.ebay.app.common.models.ad.raw.TkAdAttribute
import com.ebay.app.common.models.ad.raw.TkAdCategory
import com.ebay.app.common.models.ad.raw.TkAdLocation
import com.ebay.app.common.models.ad.raw.TkAdPrice
import com.ebay.app.common.models.ad.raw.TkAdPriceFrequency
import com.ebay.app.common.models.ad.raw.TkAdType
import com.ebay.app.common.models.ad.raw.TkAdValueElement
import com.ebay.app.common.models.ad.raw.TkCurrencyIsoCode
import com.ebay.app.common.models.ad.raw.TkPriceType
import com.ebay.app.common.models.ad.raw.TkTypeValue
import com.ebay.app.common.utils.MiscUtils
import com.ebay.app.userAccount.UserAccountManager

/**
 * Maps our internal representation of an ad to the type necessary for posting to the API
 */
class AdToTkAdMapper {

    /**
     * Resolved on first use, so constructing the mapper does not touch UserAccountManager.
     */
    private val userManager: UserAccountManager by lazy { UserAccountManager.getInstance() }

    /**
     * Each step assigns its own TkAd fields and reads only from the Ad, so no step uses the output
     * of an earlier one.
     */
    fun getTkAd(ad: Ad): TkAd {
        val tkAd = TkAd()
        mapBasicInfo(ad, tkAd)
        mapAdType(ad, tkAd)
        mapPrice(ad, tkAd)
        mapPictures(ad, tkAd)
        mapAddress(ad, tkAd)
        mapAttributes(ad, tkAd)
        return tkAd
    }

    private fun mapBasicInfo(ad: Ad, tkAd: TkAd) {
        tkAd.id = ad.id
        tkAd.title = ad.title
        tkAd.description = ad.description
        tkAd.category = TkAdCategory(ad.categoryId)
        // The single location id is wrapped as a one-element list.
        tkAd.locations = listOf(TkAdLocation(ad.locationId))
        tkAd.phone = ad.phoneNumber
        tkAd.visibleOnMap = ad.visibleOnMap
        tkAd.email = ad.userEmail
        tkAd.posterName = ad.posterContactName
        // This is the first access to userManager, so on the first mapping the lazy delegate calls
        // UserAccountManager.getInstance() here.
        tkAd.accountId = userManager.userId
        tkAd.posterEmail = ad.posterEmail
    }

    private fun mapAdType(ad: Ad, tkAd: TkAd) {
        // Both null and "" count as no type and leave tkAd.type unset.
        val adType = ad.adType.takeUnless { it.isNullOrEmpty() }
        if (adType != null) {
            tkAd.type = TkAdType(adType)
        }
    }

    private fun mapPrice(ad: Ad, tkAd: TkAd) {
        // A TkAdPrice is always attached, even when neither a price type nor an amount is known,
        // so the price may carry no values.
        val price = TkAdPrice()
        val apiValue = Ad.getApiPriceTypeName(ad.priceType)
        if (apiValue != null) {
            price.priceType = TkPriceType(TkTypeValue(value = apiValue))
        }
        var amount: String? = getPriceAmount(ad)
        // An empty amount string is turned into null, so the currency below is only sent together
        // with a real amount.
        if (amount.isNullOrEmpty()) {
            amount = null
        }
        if (amount != null) {
            price.amount = amount
            // The currency goes with the amount: with amount "150" and currency "EUR" both are
            // set, while a FREE ad sends neither.
            price.currencyIsoCode = TkCurrencyIsoCode(TkTypeValue(value = ad.currencyCode))
        }
        if (ad.priceFrequency != null) {
            // Frequency is set on the ad itself rather than inside the price, and it is sent even
            // when there is no amount.
            tkAd.priceFrequency = TkAdPriceFrequency(TkTypeValue(value = ad.priceFrequency))
        }
        tkAd.price = price
    }

    private fun getPriceAmount(ad: Ad): String? {
        return when (ad.priceType) {
            // FREE and SWAP_TRADE ads, and ads with no price type, carry no amount regardless of
            // priceValue.
            null, "FREE", "SWAP_TRADE" -> null
            else -> ad.priceValue
        }
    }

    private fun mapPictures(ad: Ad, tkAd: TkAd) {
        // Pictures marked dirty are left out of the request, and the rest keep their order.
        tkAd.pictures = ad.pictures.filter { !it.isDirty }.map { TkAdPictureMapper.mapRawPicture(it) }
    }

    private fun mapAddress(ad: Ad, tkAd: TkAd) {
        // Without any populated address element, tkAd.address stays unset.
        if (ad.hasPopulatedAddressElement()) {
            tkAd.address = TkAdAddress(
                fullAddress = ad.getAddressString(),
                street = ad.getAddressStreet(),
                visibleOnMap = ad.visibleOnMap,
                radius = ad.getRadius(),
                zipCode = ad.getAddressZipCode(),
                longitude = ad.getAddressLongitude(),
                latitude = ad.getAddressLatitude()
            )
        }
    }

    private fun mapAttributes(ad: Ad, tkAd: TkAd) {
        // A null or empty list leaves tkAd.attributes untouched instead of assigning an empty
        // list.
        if (ad.attributeDataList?.isNotEmpty() == true) {
            tkAd.attributes = ad.attributeDataList?.let { translateAttributes(it) }
        }
    }

    private fun translateAttributes(attributes: List<AttributeData>): List<TkAdAttribute> {
        // Attributes not supported for posting, or with no type, are dropped first. mapNotNull
        // then drops any attribute whose computed value is null or empty.
        return attributes.filter { it.isSupportedForPost && it.type != null }.mapNotNull {
            val type = getAttributeType(it)
            val value = getAttributeValue(it, type)
            if (!value.isNullOrEmpty()) TkAdAttribute(
                name = it.name,
                type = type.toString(),
                valueElements = listOf(TkAdValueElement(value))
            ) else null
        }
    }

    private fun getAttributeType(it: AttributeData): AttributeType {
        return when (it.type) {
            // LONG is sent to the API as NUMBER, and every other type passes through unchanged.
            AttributeType.LONG -> AttributeType.NUMBER
            else -> it.type
        }
    }

    private fun getAttributeValue(it: AttributeData, type: AttributeType): String? {
        var value: String? = null
        // A blank optional attribute throws here. The exception is swallowed so value stays null,
        // and unless a date branch below fills it, the attribute is later dropped as empty.
        try {
            value = it.optionFromSelectedString
        } catch (ble: BlankOptionalAttributeException) {}
        if (isDateRangeAttribute(it, type)) {
            // A date range replaces the selected option with both ends joined by a comma: start A
            // and end B give "A,B".
            value = it.rangeStart + "," + it.rangeEnd
        } else if (type == AttributeType.DATE) {
            value = getModifiedDateAttributeValue(it)
        }
        // Null becomes "" here, so the result is never null and only emptiness decides whether
        // translateAttributes keeps the attribute.
        value = getModifiedEnumAttributeValue(it, value ?: "")
        return value
    }

    private fun isDateRangeAttribute(it: AttributeData, type: AttributeType) =
        type == AttributeType.DATE && it.subType == "RANGE"

    private fun getModifiedDateAttributeValue(it: AttributeData) =
        MiscUtils.reformatDateForDisplay(it.selectedOption)

    private fun getModifiedEnumAttributeValue(it: AttributeData, value: String): String {
        if (it.type != AttributeType.ENUM) {
            return value
        }
        // Angle brackets in ENUM values are spelled out: "<10" becomes "less10" and ">10" becomes
        // "greater10".
        return value.replace("<", "less").replace(">", "greater")

    }
}
