package com.ebay.app.search

import android.util.Log
import com.ebay.app.common.config.MoveXPromoConfig
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.sponsoredAd.definitions.placeholders.SponsoredAdConfig

/**
 * Determines which ads need a Cross Promotion logo, based on the Ad's eligibility status for
 * the A/B test and the distance from other ads that also need Cross Promotion Logos
 */
class CrossPromoLogoInserter (
    private val carsCrossPromotionConfig: MoveXPromoConfig = MoveXPromoConfig.instance,
    private val sponsoredAdDistanceConfig: SponsoredAdConfig? = carsCrossPromotionConfig.sponsoredAdConfig
){
    /**
     * Reset at the start of each insertLogos call. -1 means no ad has been marked yet.
     */
    private var lastPromoPosition = -1
    /**
     * Mark which Ads to show a logo for and includes logic to determine
     * if each ad has enough spacing between other promo ads
     */
    fun insertLogos(adList: List<Ad>) {
        // Clearing first means an ad marked in an earlier pass loses its logo unless it is marked
        // again now.
        clearLogos(adList) // reset logos from previous iterations
        lastPromoPosition = -1
        adList.forEachIndexed { index, ad ->
            markCrossPromotion(ad, index)
        }
    }


    fun markCrossPromotion(ad: Ad, position: Int) {
        if (shouldShowLogo(position, ad)) {
            lastPromoPosition = position
            ad.setShowCrossPromotionLogo(true)
        }
    }

    private fun clearLogos(list: List<Ad>) {
        list.forEach {
            it.setShowCrossPromotionLogo(false)
        }
    }

    /**
     * Based on the Ad's details and position, determines if the ad should show a logo or not
     */
    private fun shouldShowLogo(position: Int, ad:Ad): Boolean {
        val eligible = evaluateEligibility(ad)
        var shouldDisplay = false
        // Without a distance config, no ad gets a logo.
        sponsoredAdDistanceConfig?.let {
            shouldDisplay =
            when {
                // The first eligible ad gets a logo whatever its position.
                lastPromoPosition < 0 && eligible.first -> true
                // With a positive distance, integer division is above zero once the gap reaches
                // distance. For example, with the last logo at 2 and distance 3, position 5 gives
                // 3/3 = 1 (shown) and position 4 gives 2/3 = 0 (skipped).
                lastPromoPosition >= 0 -> (position - lastPromoPosition) / it.distance > 0 && eligible.first
                else -> false
            }
        }
        if (shouldDisplay) {
            Log.d("CrossPromoInsertion","Showing logo for ${ad.title} at position: $position")
        } else if(!eligible.first){
            Log.d("CrossPromoInsertion","Not showing logo for ${ad.title} at position: $position\n" + eligible.second)
        } else {
            Log.d("CrossPromoInsertion","Not showing logo for ${ad.title} at position: $position\nReason: Not enough distance from previous XPromo ad")
        }
        return shouldDisplay
    }

    private fun evaluateEligibility(ad: Ad): Pair<Boolean, String> {
        val isFeatureEnabled = isEnabled()
        val isAutosAd = isAutosAd(ad)
        val hasSpecifiedPrice = hasSpecifiedPrice(ad)
        val isNotTopAd = !isTopAdOrExtended(ad)
        val hasCrossPromoLink = hasCrossPromoLink(ad)
        val isOrganicAd = ad.isOrganicAd

        val eligibility = isFeatureEnabled && isAutosAd && hasSpecifiedPrice && isNotTopAd && isOrganicAd && hasCrossPromoLink
        // Only the first failed check in this order is reported. An eligible ad gets an empty
        // reason.
        val reason = when {
            !isFeatureEnabled -> "Reason: A/B test is not enabled for this feature"
            !isAutosAd -> "Reason: Ad not an autos ad"
            !hasSpecifiedPrice -> "Reason: Ad does not have price with specified amount"
            !isNotTopAd -> "Reason: Ad is a top ad"
            !hasCrossPromoLink -> "Reason: Ad does not have cross promo link"
            !isOrganicAd -> "Reason: Ad is not an organic ad"
            else -> ""
        }

        return Pair(eligibility,reason)
    }

    private fun isTopAdOrExtended(ad: Ad): Boolean{
        return ad.isTopAd || ad.isExtendedAreaTopAd
    }

    private fun isAutosAd(ad: Ad) = ad.isAutosAd

    /**
     * Needs both the specified-amount price type and a non-empty price value.
     */
    private fun hasSpecifiedPrice(ad:Ad) = ad.priceType == "SPECIFIED_AMOUNT" && ad.price.priceValue.isNotEmpty()

    private fun hasCrossPromoLink(ad:Ad) = !ad.moveCrossPromotionUrl.isNullOrEmpty()

    private fun isEnabled() = carsCrossPromotionConfig.shouldShowOnSrp()

    companion object
}
