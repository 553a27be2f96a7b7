/*
 * Serves as the feature cache key and query input; data-class equality covers every field, so a
 * different attribute list misses the cache.
 */
package com.ebay.app.featurePurchase.repositories

import com.ebay.app.common.models.AttributeData

data class PurchasableItemSearchParameters @JvmOverloads constructor(
    val categoryId: String = "",
    val locationId: String = "",
    val adId: String = "",
    val email: String = "",
    val attributeList: List<AttributeData> = ArrayList()
)
