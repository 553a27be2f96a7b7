/*
 * Key for cached Admarkt ad results, built from category, location, keywords and page number. Two
 * keys are equal only when all four fields match. hashCode folds the same four fields with
 * multiplier 31, so equal keys hash alike in hash-based maps.
 */
package com.ebay.app.admarkt.models

class AdmarktAdCacheKey(private val categoryId: Int,
                        private val locationId: Int,
                        private val keywords: String,
                        private val pageNumber: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AdmarktAdCacheKey

        if (categoryId != other.categoryId) return false
        if (locationId != other.locationId) return false
        if (keywords != other.keywords) return false
        if (pageNumber != other.pageNumber) return false

        return true
    }

    override fun hashCode(): Int {
        var result = categoryId
        result = 31 * result + locationId
        result = 31 * result + keywords.hashCode()
        result = 31 * result + pageNumber
        return result
    }
}
