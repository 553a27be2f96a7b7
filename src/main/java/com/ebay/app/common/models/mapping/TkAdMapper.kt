/*
 * Converts a raw TkAd into an Ad by running a fixed sequence of private mapping steps, each
 * filling one group of fields on the same Ad. The target Ad is either the one passed to
 * setRequestAd or a fresh Ad, so existing values on a request ad can be kept, merged or
 * overwritten step by step. Configuration from AppConfig decides which location is used, whether
 * job links are derived, which logo size is chosen and which features show in listings. Step order
 * matters because later steps read or overwrite values that earlier steps set.
 */
package com.ebay.app.common.models.mapping

import android.annotation.SuppressLint
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import com.ebay.app.common.api.Mapper
import com.ebay.app.common.categories.CategoryManager
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.SupportedCurrency
import com.ebay.app.common.models.TkAdAttributeMapper
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.models.ad.extendedInfo.ExtendedInfo
import com.ebay.app.common.models.ad.raw.TkAd
import com.ebay.app.common.models.ad.raw.TkAdAttribute
import com.ebay.app.common.models.ad.raw.TkAdLink
import com.ebay.app.common.models.ad.raw.TkAdLocation
import com.ebay.app.common.models.ad.raw.TkAdPropertyGroup
import com.ebay.app.common.utils.ListTagHandler
import com.ebay.app.common.utils.MiscUtils
import com.ebay.app.common.utils.UrlPathResolver
import com.ebay.app.featurePurchase.models.SupportedFeature
import com.ebay.core.logging.Logger
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The primary constructor takes its collaborators as parameters; preferExistingStats controls
 * whether view, map, phone and rank statistics already on the target Ad win over the raw values.
 */
class TkAdMapper(private val pathExtractor: UrlPathResolver,
                 private val appConfig: AppConfig,
                 private val attributeMapper: TkAdAttributeMapper,
                 private val categoryRepository: CategoryManager = CategoryManager.getInstance(),
                 private val preferExistingStats: Boolean) : Mapper<Ad, TkAd> {

    /**
     * Builds the default collaborators so callers only choose the stats preference, which defaults
     * to false.
     */
    constructor(
            preferExistingStats: Boolean = false
    ) : this(UrlPathResolver(), AppConfig.instanceOf(), TkAdAttributeMapper(), CategoryManager.getInstance(), preferExistingStats)

    /**
     * Once set, this is never cleared, so every later mapFromRaw call mutates and returns this
     * same instance instead of a new Ad.
     */
    private var requestAd: Ad? = null

    fun setRequestAd(ad: Ad) {
        requestAd = ad
    }

    /**
     * A null rawAd returns the target Ad untouched. Stats run first so they compare against values
     * already on a request ad. mapBasicAdInfo runs before mapAttributeData because the car step
     * reads the category id it sets. mapZipRecruiterInfo runs last so its channelId overrides the
     * one from mapCasInfo.
     */
    override fun mapFromRaw(rawAd: TkAd?): Ad {
        val ad = requestAd ?: Ad()

        if (rawAd != null) {
            ad.setAdHasListingFee(false)
            mapStatsInfo(rawAd, ad)
            mapBasicAdInfo(rawAd, ad)
            mapAttributeData(rawAd, ad)
            mapContactInfo(rawAd, ad)
            mapLocationInfo(rawAd, ad)
            mapMisc(rawAd, ad)
            mapExtendedInfo(rawAd, ad)
            mapCasInfo(rawAd, ad)
            mapAdSlots(rawAd, ad)
            mapInlineAdSlots(rawAd, ad)
            mapZipRecruiterInfo(rawAd, ad)
        }
        return ad
    }

    private fun mapZipRecruiterInfo(raw: TkAd, ad: Ad) {
        // For ads that report themselves as ZipRecruiter ads, channelId is copied even when the
        // raw value is null or empty.
        if (ad.isZipRecruiterAd()) {
            ad.setDetailsLoaded(true)
            ad.channelId = raw.channelId
        }
    }

    private fun mapAttributeData(raw: TkAd, ad: Ad) {
        // Attributes whose name ends in the application suffix are kept out of the displayed list;
        // mapJobsAttributes reads them from the raw attributes instead.
        val attributeList = attributeMapper.mapFromRaw(raw.attributes).filter {
            !(it.name?.endsWith(APPLICATION_SUFFIX) ?: false)
        }

        ad.setAttributeDataList(attributeList)
        mapJobsAttributes(raw, ad)
        mapCarAttributes(ad)
    }

    /**
     * Determines the job link from the jobs attributes and links
     */
    private fun mapJobsAttributes(raw: TkAd, ad: Ad) {
        // The attribute source runs before the link source, and the link source returns early when
        // a job link is already set, so an attribute value takes priority over a reply link.
        if (appConfig.isPaypalSandboxEnabled()) {
            mapJobsLinkFromAttribute(ad, raw.attributes)
            mapJobsLinkFromLink(ad, raw.links)
        }
    }

    /**
     * Generates the cars attribute field text for ads in the configured category
     */
    private fun mapCarAttributes(ad: Ad) {
        val emptyServicesCategoryId = appConfig.getEmptyString()
        // The configured id may be null, and then no cars text is generated; otherwise it applies
        // to that category and any of its descendants.
        if (emptyServicesCategoryId != null && categoryRepository.findCategory(ad.getCategoryId()).equalsOrHasParent(emptyServicesCategoryId)) {
            ad.generateCarsAttributeFieldText()
        }
    }

    private fun mapJobsLinkFromLink(ad: Ad, attributes: List<TkAdLink>?) {
        // A job link set earlier, from an attribute or carried on a request ad, is never replaced
        // here.
        if (ad.jobLink != null) {
            return
        }
        attributes?.firstOrNull {
            it.rel == REPLY
        }?.let {
            ad.setJobLink(it.href)
        }
    }

    private fun mapJobsLinkFromAttribute(ad: Ad, attributes: List<TkAdAttribute>?) {
        // Every matching attribute sets the job link in turn, so the last attribute with a
        // non-null first value wins.
        val jobsLinkAttribute = attributes?.filter {
            it.name?.endsWith(APPLICATION_SUFFIX) ?: false
        }

        jobsLinkAttribute?.forEach {
            it.valueElements?.firstOrNull()?.let { element ->
                var value = element.value ?: return@let
                val uri = Uri.parse(value)
                val scheme = uri.scheme
                if (scheme.isNullOrEmpty()) {
                    value = String.format("http://%s", value)
                }
                ad.setJobLink(value?.replace("&amp;", "&"))
            }
        }
    }

    private fun mapExtendedInfo(rawAd: TkAd, ad: Ad) {
        // Each extended-info link is stored with its href reduced to a relative path by the path
        // resolver.
        rawAd.extendedInfo?.extendedInfoLinks?.forEach {
            val rel = it.rel
            val href = it.href
            val path = pathExtractor.getRelativePath(href)
            ad.addExtendedInfo(ExtendedInfo(rel, path))
        }

        rawAd.extendedInfo?.propertyGroups
                ?.filter { it.properties != null }
                ?.forEach { mapPropertyGroup(it, ad) }
    }

    private fun mapPropertyGroup(group: TkAdPropertyGroup, ad: Ad) {
        // Properties with no values are skipped. The first branch whose label or name matches
        // wins, and each branch reads only the first value. A match on the application-link label
        // can overwrite a job link set by mapJobsAttributes.
        group.properties?.filter { !it.values.isNullOrEmpty() }?.forEach { property ->
            when {
                APPLICATION_LINK == property.localizedLabel -> {
                    ad.jobLink = property.values?.firstOrNull()?.localizedLabel
                }
                FEED_SOURCE == property.name -> {
                    ad.setFeedSource(property.values?.firstOrNull()?.value)
                }
                HASHED_USER_ID == property.name -> {
                    ad.setHashedUserId(property.values?.firstOrNull()?.value)
                }
                MULTI_LOCATION_URL == property.name -> {
                    ad.setStoreMultiLocationUrl(property.values?.firstOrNull()?.value)
                }
                MOVE_VIP_URL == property.localizedLabel || MOVE_VIP_URL == property.name -> {
                    ad.setMoveCrossPromotionUrl(property.values?.firstOrNull()?.value)
                }
            }
        }
    }

    private fun mapMisc(rawAd: TkAd, ad: Ad) {
        mapFeatureFields(rawAd, ad)
        mapFeatureGroupField(rawAd, ad)

        // Status is always overwritten, possibly with null, while the poster name is only set when
        // present.
        ad.setStatus(rawAd.status?.value)
        rawAd.posterName?.let { ad.posterContactName = it }

        mapContactMethods(rawAd, ad)
        mapPriceOptions(rawAd, ad)
        mapLinks(rawAd, ad)
        mapVideos(rawAd, ad)

        val pictureMapper = AdPictureMapper()

        // The picture mapper receives the pictures already on the ad together with the raw ones.
        ad.pictures = pictureMapper.mapTkAdPictures(ad.pictures, rawAd.pictures)
        ad.replyTemplateName = rawAd.replyTemplate
        mapAdUserIdAndEmail(rawAd, ad)
    }

    private fun mapContactMethods(rawAd: TkAd, ad: Ad) {
        // Duplicate method names keep the last entry, and an absent enabled flag maps to null
        // rather than false.
        ad.contactMethods = rawAd.contactMethods?.contactMethods?.map {
            val contactMethod = Ad.ContactMethod.fromString(it.name)
            val contactEnabled = it.enabled?.toBoolean()
            Pair(contactMethod, contactEnabled)
        }?.toMap()
    }

    private fun mapPriceOptions(rawAd: TkAd, ad: Ad) {
        val priceOptionsMap = mutableMapOf<String?, String?>()
        // Each property name maps to the localized label of its last value; when a name repeats,
        // the later property overwrites the earlier one. The map replaces any previous price
        // options, even when empty.
        rawAd.priceOptions?.priceOptions
                ?.filter { !it.adProperties.isNullOrEmpty() }
                ?.forEach {
                    it.adProperties?.forEach { property ->
                        val priceOptionCode = property.name
                        val priceOptionLabel = property.values?.lastOrNull()?.localizedLabel
                        priceOptionsMap.put(priceOptionCode, priceOptionLabel)
                    }
                }

        ad.priceOptions = priceOptionsMap
    }

    private fun mapLinks(rawAd: TkAd, ad: Ad) {
        // Duplicate rel values keep the last href; no links yields an empty mutable map, never
        // null.
        ad.links = rawAd.links?.map { link ->
            Pair(link.rel, link.href)
        }?.toMap()?.toMutableMap() ?: mutableMapOf()
    }

    private fun mapVideos(rawAd: TkAd, ad: Ad) {
        // Hrefs are grouped under their rel, appending to any list already on the ad, so two links
        // with rel "mp4" give one list of two hrefs.
        rawAd.videos?.forEach { tkAdVideo ->
            tkAdVideo.links?.forEach { link ->
                if (ad.videos == null) {
                    ad.videos = HashMap()
                }
                if (ad.videos!!.containsKey(link.rel)) {
                    ad.videos!![link.rel]?.add(link.href)
                } else {
                    val list = mutableListOf<String?>()
                    list.add(link.href)
                    ad.videos!![link.rel] = list
                }
            }
        }
    }

    private fun mapAdUserIdAndEmail(rawAd: TkAd, ad: Ad) {
        // An empty or null userId falls back to accountId, while a non-empty email replaces the
        // stored one and an empty email keeps it.
        ad.userId = if (rawAd.userId.isNullOrEmpty()) rawAd.accountId else rawAd.userId
        rawAd.email.takeUnless { it.isNullOrEmpty() }?.let { ad.userEmail = it }
    }

    private fun mapAdSlots(rawAd: TkAd, ad: Ad) {
        // A missing slot list becomes an empty list; each slot is converted by its own new
        // CapiAdSlotMapper, and mapInlineAdSlots converts the same raw slots a second time.
        ad.adSlots = rawAd.adSlots?.map { CapiAdSlotMapper().mapAdSlot(it) } ?: emptyList()
    }

    private fun mapInlineAdSlots(rawAd: TkAd, ad: Ad) {
        ad.inlineAdSlots = rawAd.adSlots?.map { CapiAdSlotMapper().mapInlineAdSlot(it) } ?: emptyList()
    }

    private fun mapContactInfo(rawAd: TkAd, ad: Ad) {
        // Phone and neighborhood are always overwritten, while address fields change only when an
        // address object is present.
        ad.phoneNumber = rawAd.phone
        ad.neighborhood = rawAd.neighborhood

        val address = rawAd.address
        if (address != null) {
            ad.fullAddress = address.fullAddress
            ad.addressCity = address.city
            ad.addressState = address.state
            ad.radius = address.radius

            // Missing street or zip code become empty strings, and map visibility falls back to
            // the ad-level flag when the address has none.
            ad.addressStreet = address.street ?: ""
            ad.addressZipCode = address.zipCode ?: ""
            ad.setVisibleOnMap(address.visibleOnMap ?: rawAd.visibleOnMap)

            ad.addressLatitude = address.latitude
            ad.addressLongitude = address.longitude
        }
    }

    private fun mapLocationInfo(rawAd: TkAd, ad: Ad) {
        val location = getRawLocation(rawAd)

        // With no raw locations, these fields receive whatever an empty TkAdLocation holds.
        ad.locationName = location.idName
        ad.locationLocalizedName = location.localizedName
        ad.locationLatitude = location.latitude
        ad.locationLongitude = location.longitude
        ad.locationId = location.id
    }

    /**
     * Pulls the first location (or the last one, depending on the config) from the raw ad's locations.
     */
    private fun getRawLocation(rawAd: TkAd): TkAdLocation {
        val rawLocations = rawAd.locations
        return when {
            // A config flag picks the last location in the list instead of the first, so for [A,
            // B, C] the result is C when it is set and A otherwise.
            rawLocations != null && rawLocations.isNotEmpty() -> {
                if (appConfig.isTeaserImageSize()) {
                    rawLocations[rawLocations.size - 1]
                } else {
                    rawLocations[0]
                }
            }
            else -> TkAdLocation()
        }
    }

    private fun mapCasInfo(rawAd: TkAd, ad: Ad) {
        // The logo URL is set only when a user picture and one of its links both carry a rel equal
        // to the configured SRP image size; otherwise the previous URL stays.
        rawAd.userLogos?.userPicture
                ?.find { it.rel == appConfig.getSrpImageSize() }
                ?.userPictureLinks
                ?.find { it.rel == appConfig.getSrpImageSize() }
                ?.let { ad.casMerchantLogoURL = it.href }

        ad.sourceId = rawAd.sourceId
        // channelId changes only when the ad already has a non-null one that is empty or when the
        // raw id is non-empty, so a fresh Ad whose channelId is null keeps it null here.
        if (ad.channelId != null && (ad.channelId!!.isEmpty() || !rawAd.channelId.isNullOrEmpty())) {
            ad.channelId = rawAd.channelId
        }
    }

    private fun mapBasicAdInfo(rawAd: TkAd, ad: Ad) {
        // Title and id become empty strings instead of null, while the dates become null when
        // missing or unparseable.
        ad.title = rawAd.title ?: ""
        ad.id = rawAd.id ?: ""

        mapDescription(rawAd, ad)
        mapAdType(rawAd, ad)
        mapPriceData(rawAd, ad)
        mapCategory(rawAd, ad)

        ad.modificationDateTime = rawAd.modificationDateTime ?: ""
        ad.setPostDate(parseDate(rawAd.startDateTime))
        ad.setExpirationDateOrNull(parseDate(rawAd.endDateTime))

        ad.setExternalReferenceId(rawAd.externalReferenceId)
    }

    /**
     * Can have HTML description, so it is formatted accordingly.
     *
     * @param rawAd    Data pulled from TK
     * @param ad The new Ad object we're mapping to.
     */
    private fun mapDescription(rawAd: TkAd, ad: Ad) {
        // A null or empty description returns early, leaving any description already on the ad.
        val description = rawAd.description.takeUnless { it.isNullOrEmpty() } ?: return
        var formattedDescription: CharSequence

        // The CDATA markers are removed only when they wrap the whole text, and then every
        // occurrence of each marker is removed.
        val processedDescription = if (description.startsWith("<![CDATA[") && description.endsWith("]]>")) {
            description.replace("<![CDATA[", "").replace("]]>", "")
        } else {
            description
        }
        ad.setDescription(processedDescription)

        val listTagHandler = ListTagHandler()
        // Carriage returns are dropped and newlines become <br/>, then three or more consecutive
        // breaks collapse into two, so "a\n\n\nb" becomes "a<br/><br/>b" before HTML parsing.
        val tagNormalizedDescription = ListTagHandler().normalizeTags(processedDescription.replace("\r", "").replace("\n", "<br/>").replace(Regex("(<br[ ]*[/]?>){3,}"), "<br/><br/>"))
        formattedDescription = Html.fromHtml(tagNormalizedDescription, null, listTagHandler)

        ad.setFormattedDescription(formattedDescription)
    }

    private fun parseDate(dateTxt: String?): Date? {
        try {
            if (dateTxt != null) {
                // The timezone suffix is adjusted first so it matches the formatter's "z" pattern;
                // an empty result after that yields null.
                val fixedDate = MiscUtils.fixTimezoneSuffix(dateTxt)

                if (fixedDate.isNotEmpty()) {
                    // SimpleDateFormat is not thread-safe and this formatter is shared by all
                    // instances, so each parse holds its lock.
                    return synchronized(dateFormatter) { dateFormatter.parse(fixedDate) }
                }
            }
        } catch (e: Exception) {
            // Any parse failure is logged with the offending text and turns into a null date
            // instead of failing the whole mapping.
            Logger.logWarningWithError(TAG, "Error parsing date in ad: '$dateTxt'", e)
        }

        return null
    }

    /**
     * Maps the stats values, keeping the existing ones when they are preferred and present.
     */
    private fun mapStatsInfo(rawAd: TkAd, ad: Ad) {
        useExistingStatsValueIfNeeded(rawAd, ad)
    }

    private fun useExistingStatsValueIfNeeded(rawAd: TkAd, ad: Ad) {
        // The rank goes in as a string: a positive integer rank is used, otherwise the display
        // rank.
        ad.setAdRank(selectNewerAndValidValue(getAdRankAsString(ad), rawAd.rank, preferExistingStats))
        ad.adViewCount = selectNewerAndValidValue(ad.adViewCount, rawAd.viewAdCount, preferExistingStats)
        ad.mapCount = selectNewerAndValidValue(ad.mapCount, rawAd.mapViewCount, preferExistingStats)
        ad.phoneCount = selectNewerAndValidValue(ad.phoneCount, rawAd.phoneClickCount, preferExistingStats)
    }

    private fun getAdRankAsString(ad: Ad): String? = if (ad.adRankAsInt > 0) ad.adRankAsInt.toString() else ad.displayAdRank

    /**
     * @param first  value kept when it is not empty and filterUnselected equals true.
     * @param second value selected otherwise, if it is not empty.
     * @return first value if it is not empty and filterUnselected equals true, otherwise second value
     * if it is not empty, otherwise first value.
     */
    private fun selectNewerAndValidValue(first: String?, second: String?, filterUnselected: Boolean): String? =
            if (TextUtils.isEmpty(first) || !filterUnselected) {
                if (!TextUtils.isEmpty(second)) second else first
            } else first

    private fun mapCategory(rawAd: TkAd, ad: Ad) {
        // Category id and name change only when the raw ad has a category.
        rawAd.category?.let { rawCategory ->
            ad.categoryId = rawCategory.id
            ad.setCategoryName(rawCategory.localizedName)
        }
    }

    private fun mapAdType(rawAd: TkAd, ad: Ad) {
        rawAd.type?.let { ad.adType = it.value }
    }

    private fun mapPriceData(rawAd: TkAd, ad: Ad) {
        mapDefaultCurrencyData(rawAd, ad)
        val price = rawAd.price

        if (price != null) {
            // A present price with no amount clears the price to an empty string, while price
            // type, highest price and frequency keep their old values when absent.
            ad.priceValue = price.amount ?: ""
            price.priceType?.value?.value?.let { ad.priceType = it }
        }
        rawAd.highestPrice?.let { ad.highestPriceValue = it }
        rawAd.priceFrequency?.value?.let { ad.priceFrequency = it.value }
    }

    private fun mapDefaultCurrencyData(rawAd: TkAd, ad: Ad) {
        val price = rawAd.price
        // Missing currency code or symbol fall back independently to the default supported
        // currency.
        ad.currencyCode = price?.currencyIsoCode?.value?.value
                ?: SupportedCurrency.getDefaultCurrencyCode()

        ad.currencySymbol = price?.currencyIsoCode?.value?.localizedLabel
                ?: SupportedCurrency.getDefaultCurrencySymbol()
    }

    // region map Active and Purchased features

    /**
     * Converts featuresActive into active and purchased features. A feature is active when its
     * "display" tag is missing or true, or when the config ignores the tag for it. Every feature
     * is purchased.
     */
    private fun mapFeatureFields(rawAd: TkAd, ad: Ad) {
        val activeFeaturesToBeDisplayedInListing = mutableSetOf<String>()
        val purchasedFeatures = mutableSetOf<String>()
        // Features with null or empty names are skipped. Display strings follow String.toBoolean,
        // so "TRUE" counts as true and "no" counts as false. For example, display "false" with no
        // ignore setting ends up as purchased only.
        rawAd.featuresActive?.feature?.filter { it.name.isNullOrEmpty().not() }?.forEach {
            val featureName = it.name ?: ""
            val display = it.display
            if (display == null || display.toBoolean()) {
                activeFeaturesToBeDisplayedInListing.add(featureName)
                purchasedFeatures.add(featureName)
            } else {
                if (isDisplayIgnoredForFeature(featureName)) {
                    activeFeaturesToBeDisplayedInListing.add(featureName)
                    purchasedFeatures.add(featureName)
                } else {
                    purchasedFeatures.add(featureName)
                }
            }
        }
        // The sets are passed to add methods, so the result depends on how Ad merges them with
        // features already present.
        ad.addActiveFeatures(activeFeaturesToBeDisplayedInListing)
        ad.addPurchasedFeatures(purchasedFeatures)
    }

    /**
     * Maps the active feature group's listing type and label
     */
    private fun mapFeatureGroupField(rawAd: TkAd, ad: Ad) {
        // Both values change only when an active feature group is present.
        rawAd.featuresGroupActive?.let {
            ad.activeListingType = it.name
            ad.activeListingTypeLabel = it.localizedLabel
        }
    }

    /**
     * Whether the configured feature with this name is shown regardless of the display tag
     */
    private fun isDisplayIgnoredForFeature(featureName: String?): Boolean {
        // Find the configured feature with the same name
        return appConfig.getSupportedFeatures()?.firstOrNull { it: SupportedFeature ->
            it.name.equals(featureName, ignoreCase = true)
        }?.ignoreDisplay ?: false
    }
    // endregion

    companion object {
        private const val REPLY = "reply"
        /**
         * Attributes with this name suffix hold job application URLs and are filtered out of the
         * displayed attribute list.
         */
        private const val APPLICATION_SUFFIX = ".atsurl"
        private const val MULTI_LOCATION_URL = "multi_location_url"
        private const val FEED_SOURCE = "feed_source"
        private const val MOVE_VIP_URL = "move_vip_url"
        private const val APPLICATION_LINK = "applicationlink"
        private const val HASHED_USER_ID: String = "hashed_user_id"

        private val TAG: String? = Logger.tagFor(TkAdMapper::class.java)
        /**
         * The pattern expects milliseconds and a general timezone, and parseDate adjusts raw
         * timestamps to fit it before parsing.
         */
        @SuppressLint("SimpleDateFormat")
        private val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz")
    }

}
