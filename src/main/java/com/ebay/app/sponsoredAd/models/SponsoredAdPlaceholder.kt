/*
 * An Ad subclass for a sponsored slot, identified by its provider and an id that defaults to a
 * random UUID. Two placeholders are equal only if they share a runtime class, pass Ad.equals and
 * have the same id.
 */
package com.ebay.app.sponsoredAd.models

import com.ebay.app.common.models.AdInterface
import com.ebay.app.common.models.ad.Ad
import java.util.UUID

/**
 * Base class for any sponsored advertisement placeholder.
 */
open class SponsoredAdPlaceholder(
    private val adProvider: AdInterface.AdProvider,
    private val id: String = UUID.randomUUID().toString(),
) : Ad() {
    override fun getId() = this.id

    override fun getAdProvider() = this.adProvider

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Instances of different subclasses are never equal, even when they share an id.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as SponsoredAdPlaceholder

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + adProvider.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }

    override fun hasVIP() = false
}
