/*
 * Configures the carousel as a sponsored-ad slot. Whether it is enabled comes from the injected
 * carousel config, it requests a fixed number of ads (20 by default), and it creates an
 * AdmarktCarouselPlaceholder as its placeholder ad.
 */
package com.ebay.app.admarkt.carousel

import com.ebay.app.admarkt.models.AdmarktCarouselPlaceholder
import com.ebay.app.carousel.config.CarouselConfig
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.sponsoredAd.definitions.placeholders.SponsoredAdConfig

class CarouselAdSource constructor(
    private val provider: CarouselConfig = AppConfig.instanceOf().createCarouselConfigAlt(),
    private val adCount: Int = CAROUSEL_AD_COUNT
) : SponsoredAdConfig() {

    /**
     * Reads the provider on each call, so tests can pass their own config instead of the AppConfig
     * one.
     */
    override fun isEnabled(): Boolean = provider.isEnabled

    override fun getAdCount(): Int = adCount

    override fun createPlaceholder(): Ad = AdmarktCarouselPlaceholder()

    override fun getViewType(): Int = 4

    companion object {
        private const val CAROUSEL_AD_COUNT = 20
    }
}
