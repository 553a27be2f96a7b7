package com.ebay.app.sponsoredAd.config

/**
 * Variation used by the liberty integration.
 */
interface SponsoredAdVariation {

    /**
     * Name of the active variation.
     */
    var variation: String
}
