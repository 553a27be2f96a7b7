/*
 * Assembles a space-separated AdSense text query from a category, keyword, search attributes,
 * location and ad title set through fluent setters. buildQuery builds the VIP form;
 * buildQueryWithAttributes builds the SRP_AFS form and adds the attributes. Their default
 * arguments are computed at call time by page-specific helpers that read AdSenseConfig flags, so
 * setters must run before building. isHomeEnabled only reorders the parts. normalizeQuery then
 * collapses whitespace and can strip special characters.
 */
package com.ebay.app.sponsoredAd.models

import com.ebay.app.common.categories.CategoryManager
import com.ebay.app.common.categories.models.Category
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.sponsoredAd.config.AdSenseConfig

/**
 * withAd falls back to this value, while withCategoryId(null) stores "" instead.
 */
private const val ZERO_CATEGORY_ID = "0"

/**
 * Builder to create AdSense Ad query (string) to show the target Ad
 *
 * Use this builder to provide all the information you want Adsense to
 * be aware about in order to bring the right ad.
 */
class AdSenseQueryBuilder internal constructor(
    private val adSenseConfig: AdSenseConfig = AdSenseConfig.create(),
    private val categoryRepository: CategoryManager = CategoryManager.getInstance(),
) {
    /**
     * Current category id
     */
    private var categoryId: String = ZERO_CATEGORY_ID

    /**
     * The search keyword
     */
    private var keyword: String = ""

    /**
     * Search attributes appended to the query
     */
    private var searchAttributes: List<String> = ArrayList()

    /**
     * Searched Location Name
     */
    private var location: String = ""

    /**
     * Current Ad Title
     */
    private var title: String = ""

    /**
     * Whether to leave the keyword out of the query
     */
    private var hideKeyword: Boolean = false

    fun withCategoryId(categoryId: String?): AdSenseQueryBuilder {
        this.categoryId = categoryId ?: ""
        return this
    }

    fun withKeyword(keyword: String?): AdSenseQueryBuilder {
        this.keyword = keyword ?: ""
        return this
    }

    fun withSearchAttributes(searchAttributes: List<String>): AdSenseQueryBuilder {
        this.searchAttributes = searchAttributes
        return this
    }

    fun withLocation(location: String?): AdSenseQueryBuilder {
        this.location = location ?: ""
        return this
    }

    /**
     * Overwrites title, location and category together, and a null ad resets all three. To
     * override the location, call withLocation after this.
     */
    fun withAd(ad: Ad?): AdSenseQueryBuilder {
        this.title = ad?.title ?: ""
        this.location = ad?.locationName ?: ""
        this.categoryId = ad?.categoryId ?: ZERO_CATEGORY_ID
        return this
    }

    fun withHideKeyword(hideKeyword: Boolean): AdSenseQueryBuilder {
        this.hideKeyword = hideKeyword
        return this
    }

    /**
     * Defaults are evaluated left to right, so the keyword check sees the caller's refinedKeyword
     * and refinedAttributes. For example, keyword "bmw" with attributes ["bmw","diesel"] drops the
     * keyword, and the query ends "bmw diesel".
     */
    fun buildQueryWithAttributes(
        refinedCategoryName: String = buildPageText(ProductPage.SRP_AFS, categoryRepository.get(categoryId)),
        refinedKeyword: String = getKeywordForPage(ProductPage.SRP_AFS),
        refinedLocationName: String = getLocationForPage(ProductPage.SRP_AFS),
        refinedAttributes: List<String> = getAttributesForPage(ProductPage.SRP_AFS),
        refinedKeywordBasedOnAttributes: String = sanitizeKeyword(refinedKeyword, refinedAttributes),
    ): String =
        if (adSenseConfig.isHomeEnabled()) {
            // The template's trailing space lets each attribute be appended with its own trailing
            // space, and trim removes the last one. Without the home flag, category "Cars",
            // keyword "red", location "Berlin" and attribute "diesel" give "Cars red Berlin
            // diesel".
            normalizeQuery(
                appendAttributes(
                    "$refinedKeywordBasedOnAttributes $refinedCategoryName $refinedLocationName ",
                    refinedAttributes,
                ).trim(),
            )
        } else {
            normalizeQuery(
                appendAttributes(
                    "$refinedCategoryName $refinedKeywordBasedOnAttributes $refinedLocationName ",
                    refinedAttributes,
                ).trim(),
            )
        }

    fun buildQuery(
        refinedCategoryName: String = buildPageText(ProductPage.VIP, categoryRepository.get(categoryId)),
        refinedKeyword: String = getKeywordForPage(ProductPage.VIP),
        refinedLocationName: String = getLocationForPage(ProductPage.VIP),
    ): String =
        if (adSenseConfig.isHomeEnabled()) {
            // Only this VIP form includes the ad title; with the home flag the location comes
            // before the category.
            normalizeQuery("$refinedKeyword $title $refinedLocationName $refinedCategoryName".trim())
        } else {
            normalizeQuery("$refinedKeyword $title $refinedCategoryName $refinedLocationName".trim())
        }

    private fun appendAttributes(
        query: String,
        searchAttributes: List<String>,
    ): String {
        var queryContainAttribute = query
        searchAttributes.forEach { queryContainAttribute = "$queryContainAttribute$it " }
        return queryContainAttribute
    }

    /**
     * The match is exact and case-sensitive, so "BMW" is not removed by an attribute "bmw".
     */
    private fun sanitizeKeyword(
        selectedKeyword: String,
        attributeList: List<String>,
    ): String = if (selectedKeyword.isBlank() || attributeList.contains(selectedKeyword)) "" else selectedKeyword

    private fun Category.getL1Name() =
        this.l1OrNull?.name
            ?: ""

    private fun Category.getL2Name() =
        this.l2OrNull?.name
            ?: ""

    private fun Category.getL3Name() =
        this.l3OrNull?.name
            ?: ""

    /**
     * Builds the category part of the query string
     */
    private fun buildPageText(
        page: ProductPage,
        category: Category,
    ): String =
        when {
            // A category id equal to CategoryManager.getCurrentCategoryId() adds no category text.
            categoryId == CategoryManager.getCurrentCategoryId() -> ""
            // With the VIP flag, VIP and SRP_AFS use "L1 L2 L3". Missing levels leave extra
            // spaces, which normalizeQuery collapses.
            adSenseConfig.isVipEnabled() ->
                when (page) {
                    // If both the L2 and L3 names are empty, the category's own name is used.
                    ProductPage.SRP_AFSH -> "${category.getL2Name()} ${category.getL3Name()}".trim().let { it.ifEmpty { category.name } }
                    else -> "${category.getL1Name()} ${category.getL2Name()} ${category.getL3Name()}"
                }
            else -> category.name
        }

    private fun getKeywordForPage(page: ProductPage): String =
        when {
            // hideKeyword has effect only when the VIP flag is on.
            adSenseConfig.isVipEnabled() ->
                if (hideKeyword) "" else keyword
            else -> keyword
        }

    private fun getLocationForPage(page: ProductPage): String =
        when {
            // Without the VIP flag only SRP_AFS gets a location, so buildQuery's default then has
            // none.
            adSenseConfig.isVipEnabled() -> if (page != ProductPage.SRP_AFSH) location else ""
            else -> if (page != ProductPage.SRP_AFS) "" else location
        }

    private fun getAttributesForPage(page: ProductPage): List<String> =
        when {
            adSenseConfig.isVipEnabled() -> searchAttributes
            // Without the VIP flag, SRP_AFSH gets attributes only when the keyword is hidden, and
            // VIP never gets them.
            page != ProductPage.VIP -> if (page == ProductPage.SRP_AFSH && !hideKeyword) emptyList() else searchAttributes
            else -> emptyList()
        }

    /**
     * Collapses whitespace in the query and, if enabled, removes special characters
     */
    private fun normalizeQuery(query: String) =
        if (adSenseConfig.isSearchEnabled()) {
            // Both branches collapse whitespace, because stripSpecialCharacters collapses it as
            // well.
            query.stripSpecialCharacters()
        } else {
            query.replace("\\s+".toRegex(), " ")
        }

    /**
     * Characters are removed before spaces collapse, so "a - b" becomes "a b".
     */
    private fun String.stripSpecialCharacters(): String =
        replace(Regex("[&,_!\\-\\\\*]"), "")
            .replace(Regex("\\s+"), " ")

    private enum class ProductPage { VIP, SRP_AFS, SRP_AFSH }
}
