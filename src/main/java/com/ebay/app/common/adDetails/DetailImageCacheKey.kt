/*
 * Cache key for detail images; equality and hash use only adId, so keys for the same ad match even
 * with different URLs or sizes.
 */
package com.ebay.app.common.adDetails

import android.graphics.Rect

data class DetailImageCacheKey(private val adId: String, val imageUrl: String = "", private val width: Int = 0, private val height: Int = 0,
                               val dimensions: Rect = Rect(0, 0, width, height))
{
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return adId == (other as DetailImageCacheKey).adId
    }

    override fun hashCode(): Int {
        return adId.hashCode()
    }
}
