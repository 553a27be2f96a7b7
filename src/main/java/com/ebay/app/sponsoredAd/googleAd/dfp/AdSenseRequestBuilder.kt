/*
 * Collects AdSense for Search settings from either a search (configureSearch) or a single ad
 * listing (configureAd) into mutable fields, then turns them into a DynamicHeightSearchAdRequest
 * in buildRequest. Both configure paths build the query through AdSenseQueryBuilder unless a debug
 * forced query stored in the default shared preferences is non-empty, and they take the client id
 * and channel from AdSenseConfig. buildRequest copies only the non-null fields, then adds GDPR and
 * fixed styling options. State left by one configure call stays on the instance for the next one.
 */
package com.ebay.app.sponsoredAd.googleAd.dfp

import android.content.Context
import android.preference.PreferenceManager
import com.ebay.app.R
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.location.LocationManager
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.gdpr.config.GdprConfig
import com.ebay.app.gdpr.repository.GdprRepository
import com.ebay.app.gdpr.repository.GdprRepositoryImpl
import com.ebay.app.search.attributes.AttributeResolver
import com.ebay.app.search.attributes.SimpleAttributeFormatter
import com.ebay.app.search.cache.SearchMetaDataCache
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.sponsoredAd.config.AdSenseConfig
import com.ebay.app.sponsoredAd.googleAd.utils.AdTargetingBuilder
import com.ebay.app.sponsoredAd.models.AdSenseQueryBuilder
import com.ebay.core.logging.Logger
import com.google.android.gms.ads.search.DynamicHeightSearchAdRequest

/**
 * A builder to generate a [DynamicHeightSearchAdRequest] from a [SearchParameters].
 */
class AdSenseRequestBuilder(
    private val mAdSenseConfig: AdSenseConfig = AdSenseConfig.create(),
    private val gdprConfig: GdprConfig = AppConfig.instanceOf().gdprConfig,
    private val gdprRepository: GdprRepository = GdprRepositoryImpl.instance
) {
    private var query: String? = null
    private var channel: String? = null
    /**
     * Set only by the two-argument configureSearch and never reset, so once set it replaces the
     * row-based channel on every later configureSearch of this instance.
     */
    private var forcedChannel: String? = null
    private var client: String? = null
    private var adTest: Boolean? = null
    private var number: Int? = null
    private var cssWidth: Int? = null
    private var page: Int? = null
    private var siteLinksEnabled = false
    private var sellerRatingsEnabled = false
    private var csaWidth: String? = null
    private var csaHeight: String? = null
    private var adOption: String? = null
    private var callouts: String? = null
    /**
     * Becomes true only in configureSearch; configureAd leaves it unchanged.
     */
    var started: Boolean? = false
        private set

    fun getQuery(): String? {
        return query
    }

    fun getAdOption(): String? {
        return adOption
    }

    /**
     * Fills the search-results fields: one ad per request, the given ad page, the debug test flag
     * and the default client id. The channel comes from forcedChannel when that is set, otherwise
     * from the row and the search parameters.
     */
    fun configureSearch(context: Context, searchParameters: SearchParameters, withoutLinks: Boolean = false, row: Int = 1, adPage: Int = 0): AdSenseRequestBuilder {
        query = buildQuery(searchParameters)
        number = SRP_NUMBER_SEARCH_ADS
        page = adPage
        adTest = StateUtils().isAdSenseDebug
        started = true
        client = mAdSenseConfig.getDefaultClientId()
        updateCssWidth(context)
        applyLinkFlags(withoutLinks)

        channel = forcedChannel ?: mAdSenseConfig.buildSearchChannelForPage(row, searchParameters)

        Logger.logDebug(TAG, "client: $client")
        Logger.logDebug(TAG, "row: $row")
        Logger.logDebug(TAG, "adPage: $page")
        Logger.logDebug(TAG, "channel: $channel")
        Logger.logDebug(TAG, "SearchRequest query: $query")
        return this
    }

    /**
     * A call with just a context and parameters resolves to this overload rather than the one with
     * defaults, so the channel is the search-wide one instead of the per-row one, and links stay
     * enabled.
     */
    fun configureSearch(context: Context, searchParameters: SearchParameters): AdSenseRequestBuilder {
        forcedChannel = mAdSenseConfig.buildSearchChannel(searchParameters)
        return configureSearch(context, searchParameters, false)
    }

    /**
     * Initialise the AdSense request for an ad level campaign.
     */
    fun configureAd(ad: Ad, keywords: String, row: Int): AdSenseRequestBuilder {
        query = buildAdQuery(ad, keywords)
        // The row argument becomes the ad count, and cssWidth and page are not touched, so values
        // left by an earlier configureSearch still go into buildRequest.
        number = row
        channel = mAdSenseConfig.buildAdChannel(ad)
        adTest = StateUtils().isAdSenseDebug
        // Links and seller ratings are always on for ad-level requests, but callouts is not reset.
        siteLinksEnabled = true
        sellerRatingsEnabled = true
        client = mAdSenseConfig.getVipClientId()
        Logger.logDebug(TAG, "channel: $channel")
        Logger.logDebug(TAG, "client: $client")
        Logger.logDebug(TAG, "SearchRequest query: $query")
        return this
    }

    fun buildAdQuery(ad: Ad?, keyword: String?): String? {
        // A non-empty debug query from preferences replaces any built query; with no keyword, the
        // builder is told to hide it.
        return forcedQuery.takeIf { it.isNotEmpty() }
            ?: AdSenseQueryBuilder(mAdSenseConfig)
                .withHideKeyword(keyword.isNullOrEmpty())
                .withAd(ad)
                .withKeyword(keyword)
                .buildQuery()
    }

    /**
     * Construct the query string from the search parameters
     */
    fun buildQuery(searchParameters: SearchParameters?): String? {
        // Same override as buildAdQuery; otherwise combines category, keyword, target attributes
        // and location into one query, and null parameters flow through as nulls.
        return forcedQuery.takeIf { it.isNotEmpty() }
            ?: AdSenseQueryBuilder(mAdSenseConfig)
                .withHideKeyword(searchParameters?.keyword.isNullOrEmpty())
                .withCategoryId(searchParameters?.categoryId)
                .withKeyword(searchParameters?.keyword)
                .withSearchAttributes(buildKeywords(searchParameters))
                .withLocation(buildLocation(searchParameters))
                .buildQueryWithAttributes()
    }

    private fun updateCssWidth(context: Context) {
        // The width in dp minus 28 is kept only when positive: if pxToDp yields 360, cssWidth
        // becomes 332. Otherwise the previous value stays, which is null at first.
        context.resources?.displayMetrics?.let {
            // The screen width translated to dip
            val screenWidth = ViewUtils.pxToDp(it.widthPixels, context.resources) - 28

            if (screenWidth > 0) {
                cssWidth = screenWidth
            }
        }
    }

    private fun applyLinkFlags(withoutLinks: Boolean) {
        // withoutLinks turns off both link flags and also sets callouts to the string false; the
        // other branch leaves callouts as it was.
        if (!withoutLinks) {
            siteLinksEnabled = true
            sellerRatingsEnabled = true
        } else {
            siteLinksEnabled = false
            sellerRatingsEnabled = false
            callouts = "false"
        }
    }

    private val forcedQuery: String
        get() {
            // Read on every access, so a change to the debug preference applies to the next query
            // without a new builder.
            val context = AppInstance.getInstance()
            val appPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            return appPrefs.getString("AdSenseDebugForcedQuery", "")
        }

    private fun buildLocation(searchParameters: SearchParameters?): String? {
        val location = searchParameters?.locationNames
        if (!location.isNullOrEmpty()) {
            // Names are joined with no separator. When the list is null, is empty or joins to
            // nothing, the selected names from LocationManager are used instead.
            val joinedLocation = location.joinToString(separator = "")
            if (joinedLocation.isNotEmpty()) {
                return joinedLocation
            }
        }

        return LocationManager.getInstance().getSelectedNamesSpaceSeparated()
    }

    private fun buildKeywords(searchParameters: SearchParameters?): List<String> {
        val targetingBuilder = AdTargetingBuilder(AttributeResolver(AppConfig.instanceOf(), SimpleAttributeFormatter()))
        // Attributes come from the category's cached search metadata, and null entries from the
        // targeting builder are dropped.
        return targetingBuilder.buildAttributes(searchParameters, SearchMetaDataCache.getInstance().getMetaData(searchParameters?.categoryId)).filterNotNull()
    }

    /**
     * Method to cater for possibility of invalid hex color
     */
    private fun normalizeColor(colorString: Int, context: Context, color: String = context.resources.getString(colorString)): String {
        val resultColor = color.replace("#", "")

        // Only the # is stripped for the length test: '#FFFFFF' has 6 digits and is returned
        // unchanged with its #, while '#FFF' fails and becomes 000000.
        if (resultColor.length != RGB_LENGTH && resultColor.length != ARGB_LENGTH) {
            return "000000"
        }
        return color;
    }

    fun buildRequest(context: Context): DynamicHeightSearchAdRequest {
        val requestBuilder = DynamicHeightSearchAdRequest.Builder()

        // General settings
        query?.let { requestBuilder.setQuery(it) }
        // Each general setting is applied only when non-null, so fields that were never configured
        // are left unset on the request.
        channel?.let { requestBuilder.setChannel(it) }
        number?.let { requestBuilder.setNumber(it) }
        cssWidth?.let { requestBuilder.setCssWidth(it) }
        adTest?.let { requestBuilder.setAdTest(it) }
        page?.let { requestBuilder.setPage(it) }

        // CSA specifics
        adOption?.let { requestBuilder.setAdvancedOptionValue("", it) }

        csaWidth?.let { requestBuilder.setAdvancedOptionValue("csa_width", it) }
        csaHeight?.let { requestBuilder.setAdvancedOptionValue("csa_height", it) }

        // Advanced CSA options
        callouts?.let { requestBuilder.setAdvancedOptionValue("csa_callouts", it) }
        // The personalized-ads option is added only when GDPR is enabled by default in config, and
        // its value is isGdprRequired rendered as true or false.
        if (gdprConfig.gdprEnabledDefault)
        {
            requestBuilder.setAdvancedOptionValue("csa_personalizedAds", gdprRepository.isGdprRequired().toString())
        }

        // Styling and ad icon options are the same on every request. Each color goes through
        // normalizeColor, so a resource that isn't 6 or 8 hex digits is sent as 000000.
        requestBuilder.setIsTitleBold(true)
            .setIsTitleUnderlined(false)
            .setColorTitleLink(normalizeColor(R.color.textSecondaryLightBackground, context)).setColorText(normalizeColor(R.color.adSenseText, context))
            .setColorDomainLink(normalizeColor(R.color.accentPrimary, context)).setColorBackground(normalizeColor(R.color.white, context))
            .setAdvancedOptionValue("", mAdSenseConfig.getDefaultClientId() + "SrpPlaceholder-large.png")
            .setAdvancedOptionValue("csa_adIconWidth", "76")
            .setAdvancedOptionValue("csa_adIconHeight", "76")
            .setAdvancedOptionValue("csa_adIconLocation", "ad-left")
            .setAdvancedOptionValue("csa_adIconSpacingAbove", "10")
            .setAdvancedOptionValue("csa_adIconSpacingBelow", "10")
            .setAdvancedOptionValue("csa_adIconSpacingBefore", "6")
            .setAdvancedOptionValue("csa_adIconSpacingAfter", "10")
            .setIsSiteLinksEnabled(siteLinksEnabled)
            .setIsSellerRatingsEnabled(sellerRatingsEnabled)
        return requestBuilder.build()
    }

    companion object {
        private val TAG = Logger.tagFor(AdSenseRequestBuilder::class.java)
        /**
         * One ad per search-results request; the RGB and ARGB lengths count hex digits without the
         * #.
         */
        private const val SRP_NUMBER_SEARCH_ADS = 1
        private const val RGB_LENGTH = 6
        private const val ARGB_LENGTH = 8
    }

}
