/*
 * Turns purchasable-item search parameters into a targeting query map. With no ad id it adds each
 * non-empty category, location and email value under its own key. With an ad id it sends only that
 * id, under the same targetId key that otherwise carries the email.
 */
package com.ebay.app.postAd.config

import com.ebay.app.featurePurchase.repositories.PurchasableItemSearchParameters

open class AdTargetingParams {
    open fun buildQueryParams(parameters: PurchasableItemSearchParameters): Map<String, String> {
        val params = mutableMapOf<String, String>()
        if (parameters.adId.isEmpty()) {
            parameters.categoryId.takeIf(String::isNotEmpty)?.let { params.put(TARGETING_KEY_CATEGORY_ID, it) }
            parameters.locationId.takeIf(String::isNotEmpty)?.let { params.put(TARGETING_KEY_LOCATION_ID, it) }
            parameters.email.takeIf(String::isNotEmpty)?.let { params.put(TARGETING_KEY_USER_ID, it) }
        } else {
            params.put(TARGETING_KEY_USER_ID, parameters.adId)
        }
        // Returns a read-only copy, so callers cannot change the working map.
        return params.toMap()
    }

    companion object {
        private const val TARGETING_KEY_CATEGORY_ID = "categoryId"
        private const val TARGETING_KEY_LOCATION_ID = "locationId"
        private const val TARGETING_KEY_USER_ID = "targetId"
    }
}
