/*
 * Builds the sponsored-ad query string: an underscore-joined base key from the SponsoredAdContext
 * and config lookups, then "+"-joined keywords, one segment per active Firebase test, and an
 * AdSense key. buildQueryString is the entry point, and addKeyword calls must come before it.
 * Every segment is a getter, so each build reads the current context, config and tests again. Any
 * missing value falls back to "x".
 */
package com.ebay.app.sponsoredAd.googleAd.utils

import com.ebay.app.abTesting.AbTestsManager
import com.ebay.app.abTesting.firebase.FirebaseTestId
import com.ebay.app.common.categories.CategoryManager
import com.ebay.app.common.categories.models.Category
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2
import com.ebay.app.sponsoredAd.models.SponsoredAdContext
import com.ebay.app.sponsoredAd.models.SponsoredAdTrackingPage
import java.util.Locale

/**
 * The limit applies to the base key and to each keyword separately, never to the whole result.
 */
private const val LENGTH_LIMIT = 30

internal class SponsoredAdKeyBuilder(
    private val context: SponsoredAdContext,
    private val sponsoredAdConfig: SponsoredAdConfig2 = SponsoredAdConfig2.getInstance(),
    private val appConfig: AppConfig = AppConfig.instanceOf(),
    private val categoryRepository: CategoryManager = CategoryManager.getInstance(),
    private val abTestManager: AbTestsManager = AbTestsManager,
    private val stateUtils: StateUtils = StateUtils(),
) {
    /**
     * mutableSetOf keeps insertion order, so keywords come out in the order they were added. A
     * keyword added twice with the same suffix is stored once.
     */
    private val keywords = mutableSetOf<String>()

    // Only the trailing zone segment is lower-cased
    private fun buildBaseKey(): String =
        "${schemaVersion}${seperator}${platformCode}${seperator}${pageCode}${seperator}$contextKey${seperator}$contextValue${seperator}$placeholder${seperator}$resultBucket${seperator}$sourceCode${seperator}$region" +
            "${seperator}$zone".lowercase(Locale.getDefault())

    /**
     * The category part is l2Category only when that category sits under one of the two configured
     * trees; otherwise it is "x".
     */
    private fun buildTestSegment(id: FirebaseTestId) =
        "${trackingVersion}${seperator}${platformCode}${seperator}${pageCode}${seperator}${contextKeyAlias}${seperator}${resolveCategoryId(context.l2Category)}${seperator}${id.value}"

    /**
     * An empty content URL returns "", which buildQueryString treats as "skip this segment".
     */
    fun buildAdSenseKey(): String {
        val contentUrl =
            sponsoredAdConfig.libertyConfig.contentUrl.takeIf { it.isNotEmpty() } ?: return ""
        return "${productCode}${seperator}${platformCode}${seperator}${pageCode}${seperator}${contextLabel}${seperator}${contextTitle}${seperator}${contentUrl}"
    }

    private val pageCode: String
        get() =
            when (context.trackingPage) {
                SponsoredAdTrackingPage.SEARCH_RESULT_LIST -> "srl"
                SponsoredAdTrackingPage.VIEW_ITEM_PAGE -> "vip"
                SponsoredAdTrackingPage.ZERO_SEARCH_RESULT_LIST -> "zrp"
                SponsoredAdTrackingPage.BROWSE_RESULT_LIST -> "brl"
                SponsoredAdTrackingPage.OTHER -> OTHER_KEY
            }

    private val contextKey: String get() = lookupContextKey() ?: OTHER_KEY

    private val contextValue: String get() = lookupContextValue() ?: OTHER_KEY

    private val contextLabel: String get() = lookupContextLabel() ?: OTHER_KEY

    private val contextTitle: String get() = lookupContextTitle() ?: OTHER_KEY

    private val sourceCode: String get() = resolveChannel(context) ?: OTHER_KEY

    private val region: String get() = context.experimentName ?: OTHER_KEY

    private val zone: String get() = context.experimentGroup ?: OTHER_KEY

    private fun resolveChannel(context: SponsoredAdContext): String? = sponsoredAdConfig.adSenseConfig.resolveChannel(context)

    private val resultBucket: String
        get() =
            when {
                // Buckets by position: 0 to 20 gives "1", 21 to 100 gives "2", 101 and above gives
                // "3"; negative positions also give "1".
                context.positionInList < 21 -> "1"
                context.positionInList < 101 -> "2"
                else -> "3"
            }

    fun addKeyword(
        keyword: String?,
        suffix: String = "",
    ) = apply {
        // A null or empty keyword is ignored, and its suffix is not added either. With a non-empty
        // keyword the stored entry is keyword plus suffix, e.g. "bmw" with suffix "+" becomes
        // "bmw+".
        keyword?.takeIf { it.isNotEmpty() }?.let { keywords.add(keyword + suffix) }
    }

    private fun lookupContextKey() = sponsoredAdConfig.adSenseConfig.getContextKey(context)

    private fun lookupContextValue() = sponsoredAdConfig.adSenseConfig.getContextValue(context)

    private fun lookupContextLabel() = sponsoredAdConfig.adSenseConfig.getContextLabel(context)

    private fun lookupContextTitle() = sponsoredAdConfig.adSenseConfig.getContextTitle(context)

    private val contextKeyAlias: String get() = sponsoredAdConfig.adSenseConfig.getContextKeyAlias(context) ?: OTHER_KEY

    /**
     * Null or empty ids never reach the repository lookup.
     */
    private fun resolveCategoryId(categoryId: String?): String =
        if (categoryId.isNullOrEmpty()) {
            OTHER_KEY
        } else {
            val category = categoryRepository.get(categoryId)
            if (!isAdSenseCategory(category)) OTHER_KEY else categoryId
        }

    private fun isAdSenseCategory(category: Category) =
        category.equalsOrHasParent(appConfig.autosCategoryId) || category.equalsOrHasParent(appConfig.retryCountValue)

    /**
     * The test ids of the Firebase tests this user takes part in; tests without a group give none.
     */
    private fun getFirebaseTests(): List<FirebaseTestId> =
        abTestManager.firebaseTests.map { it.testId }.filter { it != FirebaseTestId.EMPTY }

    /**
     * Joins the truncated base key, the keywords, the Firebase test segments and the AdSense key with "+"
     */
    fun buildQueryString(): String {
        // A 40-character base key keeps its first 30 characters; a shorter one is kept whole, and
        // coerceAtMost stops substring from running past the end.
        val builder = StringBuilder(buildBaseKey().let { it.substring(0, LENGTH_LIMIT.coerceAtMost(it.length)) })

        keywords.forEach { keyword ->
            val prefix = if (keyword.startsWith("+")) "" else if (builder.isNotEmpty()) "+" else ""
            // A keyword that starts with "+" counts that sign toward its 30 characters.
            builder.append(prefix).append(keyword.substring(0, LENGTH_LIMIT.coerceAtMost(keyword.length)))
        }

        getFirebaseTests().forEach { builder.append("+").append(buildTestSegment(it)) }

        // The AdSense segment is left out when the content URL is empty or Liberty is disabled in
        // StateUtils.
        val libertyKey = buildAdSenseKey().takeIf { it.isNotEmpty() && !stateUtils.isDisableLiberty() }

        libertyKey?.let { builder.append("+").append(it) }

        return builder.toString()
    }

    private val schemaVersion: String get() = "0"

    private val trackingVersion: String get() = "2"

    private val productCode: String get() = "3"

    private val platformCode: String get() = "a"

    private val placeholder: String get() = OTHER_KEY

    companion object {
        private const val OTHER_KEY = "x"
        private const val seperator = "_"
    }
}
