package com.ebay.app.externalPartner

import com.ebay.app.common.models.ad.Ad

/**
 * This interface contains the configurable settings of an external partner's integration.
 */
interface ExternalPartnerSettings {
    /**
     * Whether the external partner integration is enabled.
     */
    fun isEnabled(): Boolean

    /**
     * Whether the given ad is eligible for the partner.
     */
    fun isAdEligible(ad: Ad): Boolean

    /**
     * Name of the partner.
     */
    fun getPartnerName(): String

    fun getStartPosition(): Int

    fun getOffset(): Int

    fun getMaxAds(): Int

    /**
     * Images shown on the details page of the partner's ads.
     */
    fun getZipRecruiterImageUrls(): List<String>

    /**
     * Text of the partner's apply button.
     */
    fun getButtonText(): String

    /**
     * Image shown on the partner's ad cards.
     */
    fun getImageResId(): Int

    /**
     * Fallback that turns the integration off. No ad is eligible, and every position, offset and
     * count is zero.
     */
    class Disabled : ExternalPartnerSettings {
        override fun isEnabled(): Boolean = false
        override fun isAdEligible(ad: Ad): Boolean = false
        override fun getPartnerName(): String = ""
        override fun getStartPosition(): Int = 0
        override fun getOffset(): Int = 0
        override fun getMaxAds(): Int = 0
        override fun getZipRecruiterImageUrls(): List<String> = emptyList()
        override fun getButtonText(): String = ""
        override fun getImageResId(): Int = 0
    }
}
