/*
 * Combines four checks into one price error flag for a posting ad; they run in order with
 * short-circuit OR, so the first true check ends evaluation and reports an error.
 */
package com.ebay.app.postAd.utils

import com.ebay.app.common.categories.models.CategoryPostMetadata
import com.ebay.app.common.models.PriceType
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.postAd.config.PostAdConfig2

class PostPriceValidator {
    fun hasPriceError(postConfig: PostAdConfig2, metadata: CategoryPostMetadata, postingAd: Ad): Boolean {
        val priceTypes = collectPriceTypes(metadata)

        return isPriceTypeMissing(metadata, priceTypes)
                || isFreeOrSpecialPriceType(postingAd.priceType, priceTypes)
                || isPriceTypeUnsupported(postingAd, postConfig)
                || isZeroPriceDisallowed(postingAd, postConfig)
    }

    private fun isZeroPriceDisallowed(ad: Ad, postConfig: PostAdConfig2): Boolean {
        // Only the exact string "0" matches; "0.00" or an empty value does not.
        return "0" == ad.priceValue && postConfig.isFeatureFlagEnabled
    }

    private fun collectPriceTypes(metadata: CategoryPostMetadata): ArrayList<String> {
        val priceTypes = ArrayList<String>(metadata.priceTypes.size)
        for (supportedValue in metadata.priceTypes) {
            priceTypes.add(supportedValue.value)
        }
        return priceTypes
    }

    private fun isPriceTypeMissing(metadata: CategoryPostMetadata, priceTypes: ArrayList<String>): Boolean {
        // True when the category does not require a price type, or when it lists none.
        return !metadata.isPriceTypeRequired() || priceTypes.size == 0
    }

    private fun isFreeOrSpecialPriceType(priceType: String?, priceTypes: ArrayList<String>): Boolean {
        // FREE, SWAP_TRADE and PLEASE_CONTACT count only when the category lists that type; a null
        // priceType never matches.
        return ("FREE" == priceType
                || "SWAP_TRADE" == priceType
                || "PLEASE_CONTACT" == priceType) && priceTypes.contains(priceType)
    }

    private fun isPriceTypeUnsupported(ad: Ad, postConfig: PostAdConfig2): Boolean {
        // Wanted ads are checked against wantedPriceTypeFlags and offering ads against
        // priceTypeFlags; the result is also true whenever the price value should not be treated
        // as zero.
        return PriceType.supportsPriceTypeNone(if (!ad.isOffering) postConfig.wantedPriceTypeFlags else postConfig.priceTypeFlags) || !ad.priceValueShouldBeConsideredZero()
    }
}
