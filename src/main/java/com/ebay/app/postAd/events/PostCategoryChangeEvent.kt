/*
 * Carries category post metadata; data-class equality compares that metadata value.
 */
package com.ebay.app.postAd.events

import com.ebay.app.common.categories.models.CategoryPostMetadata

data class PostCategoryChangeEvent(val postMetadata: CategoryPostMetadata)
