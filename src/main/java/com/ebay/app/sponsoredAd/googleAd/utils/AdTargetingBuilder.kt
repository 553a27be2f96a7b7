/*
 * Turns search parameters into a list of targeting strings. Each call first reloads dependent
 * attributes into attributeMap. It then keeps only the parameter keys that the category rules
 * allow and adds, for each surviving key, its formatted value and its dependent label.
 * attributeMap is instance state that is reused across calls, so a builder is not meant for
 * concurrent use.
 */
package com.ebay.app.sponsoredAd.googleAd.utils

import androidx.core.util.Pair
import com.ebay.app.common.categories.CategoryManager
import com.ebay.app.common.categories.models.Category
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.AttributeData
import com.ebay.app.search.attributes.AttributeResolver
import com.ebay.app.search.models.SearchMetaData
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.sponsoredAd.config.AdSenseConfig

class AdTargetingBuilder(
        private val attributeFormatter: AttributeResolver,
        private val adSenseConfig: AdSenseConfig,
        private val appConfig: AppConfig
) {
    constructor(formatter: AttributeResolver) :
            this(formatter, AdSenseConfig.create(), AppConfig.instanceOf())

    private val allowedAttributeNames = listOf(
            "minPrice", "maxPrice", "sortType",
            "locationId", "categoryId",
            "adType", "pictureRequired",
            "distance", "userId")
    private val attributeMap = mutableMapOf<String, Pair<String, AttributeData>>()

    /**
     * Returns an empty list when searchParameters is null. Duplicate strings are never added.
     */
    fun buildAttributes(searchParameters: SearchParameters?, searchMetaData: SearchMetaData?): List<String> {
        val result = mutableListOf<String>()
        val category = CategoryManager.getInstance().get(searchParameters?.categoryId) as Category

        // attributeMap is cleared before it is refilled, so dependent attributes from a previous
        // search cannot suppress or label keys in this one.
        attributeMap.clear()
        attributeFormatter.mapDependentAttributes(searchParameters, searchMetaData)
                .also { attributeMap.putAll(it) }

        val validAttributes = getCategoryAttributes(category)
        val invalidAttributes = getExcludedAttributes(category)
        // A key survives if the allow-list is empty or contains it, and the deny-list does not
        // contain it. Example: a car category with both settings enabled keeps only carmake,
        // carmodel and carbodytype. Any other category with the category setting enabled keeps
        // everything except minPrice, maxPrice, price and color.
        val filteredAttributes = searchParameters?.let {
            it.attributes.filterKeys { key: String ->
                val isNotValid = validAttributes.isNotEmpty() && !validAttributes.contains(key)
                val isInvalid = invalidAttributes.contains(key)
                !isNotValid && !isInvalid
            }
        } ?: return result

        filteredAttributes.forEach { attribute ->
            addAttribute(result, attribute.key, attribute.value, searchMetaData)
        }
        return result
    }

    /**
     * An empty list here means no allow-list, not "allow nothing".
     */
    private fun getCategoryAttributes(category: Category): List<String> {
        return when {
            !adSenseConfig.isHomeEnabled() -> mutableListOf()
            isCarCategory(category) -> listOf("carmake", "carmodel", "carbodytype")
            isJobCategory(category) -> listOf("jobofferedby", "jobtype")
            isRealEstateCategory(category) -> listOf(
                    "numberbedrooms",
                    "numberbathrooms",
                    "areainfeet",
                    "areainacres",
                    "forrentbyhousing",
                    "forsalebyhousing",
                    "furnished",
                    "parking")
            else -> mutableListOf()
        }
    }

    /**
     * When the category setting is off, every name in allowedAttributeNames is excluded, whatever
     * the category.
     */
    private fun getExcludedAttributes(category: Category): List<String> {
        return when {
            !adSenseConfig.isCategoryEnabled() -> allowedAttributeNames
            isCarCategory(category) || isJobCategory(category) || isRealEstateCategory(category) -> mutableListOf()
            else -> listOf("minPrice", "maxPrice", "price", "color")
        }
    }

    private fun isCarCategory(category: Category) = category.equalsOrHasParent(appConfig.autosCategoryId)

    private fun isJobCategory(category: Category) = category.equalsOrHasParent(appConfig.currentLanguage)

    private fun isRealEstateCategory(category: Category) =
            category.equalsOrHasParent(appConfig.allowedFileExtensionsValue)

    /**
     * Keys matching the name of a dependent attribute are skipped entirely. Otherwise up to two
     * strings are added, each only if it is non-empty and not already in the list.
     */
    private fun addAttribute(result: MutableList<String>, key: String, value: String, searchMetaData: SearchMetaData?) {
        if (isAttributeNameUsed(key)) {
            return
        }
        val attributeValue = getAttributeValue(key, value, searchMetaData)
        val defaultAttributeValue = getDefaultAttributeValue(key, value)

        if (attributeValue.isNotEmpty() && !result.contains(attributeValue)) {
            result.add(attributeValue)
        }

        if (defaultAttributeValue.isNotEmpty() && !result.contains(defaultAttributeValue)) {
            result.add(defaultAttributeValue)
        }
    }

    /**
     * Matches against the AttributeData name inside each pair, not against the map's keys.
     */
    private fun isAttributeNameUsed(name: String): Boolean {
        for (attr in attributeMap.values) {
            if (name == attr.second!!.name) {
                return true
            }
        }
        return false
    }

    /**
     * Yields "" when metadata is null, when the formatter returns null, or when the formatted
     * value is null.
     */
    private fun getAttributeValue(name: String, value: String, searchMetaData: SearchMetaData?): String {
        searchMetaData?.let { metadata ->
            attributeFormatter.formatAttribute(metadata, value, name)
                    ?.run { this.value }
                    ?.also { return it }
        } ?: return ""
        return ""
    }

    private fun getDefaultAttributeValue(name: String, value: String): String {
        // Looked up by the map key, unlike isAttributeNameUsed, which compares AttributeData
        // names.
        val attributePair: Pair<String, AttributeData> = attributeMap[name] ?: return ""
        return attributeFormatter.findDependentLabel(attributePair, name, value) ?: ""
    }

}
