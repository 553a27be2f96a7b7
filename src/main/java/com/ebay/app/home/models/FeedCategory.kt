/*
 * Holds a category id, an icon resource and a display name for a feed category.
 */
package com.ebay.app.home.models

data class FeedCategory(val catId: String, val iconRes: Int, val name: String)
