/*
 * Holds a category id and limit text; a null ad never matches the category.
 */
package com.ebay.app.postAd.events

import com.ebay.app.common.models.ad.Ad

class AdLimitInfo(private val categoryId: String, private val limitInfoText: String) {

    fun getLimitInfoText() = limitInfoText

    fun matchesCategory(ad: Ad?) = ad?.categoryId == categoryId
}
