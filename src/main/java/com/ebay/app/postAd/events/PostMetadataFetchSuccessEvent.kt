/*
 * Carries possibly null category metadata with hand-written value equality. Two events are equal
 * when they have the same class and equal metadata, and two null values count as equal. The hash
 * is zero when the metadata is null.
 */
package com.ebay.app.postAd.events

import com.ebay.app.common.categories.models.CategoryPostMetadata

class PostMetadataFetchSuccessEvent(val metadata: CategoryPostMetadata?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PostMetadataFetchSuccessEvent

        return metadata == other.metadata
    }

    override fun hashCode(): Int = metadata?.hashCode() ?: 0
}
