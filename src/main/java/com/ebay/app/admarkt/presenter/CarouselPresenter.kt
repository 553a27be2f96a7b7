/*
 * Drives a carousel row. bindAd stores the ad and its list position, builds a fresh
 * CarouselAdapter for that ad's carousel type, and then shows the nested ads or hides the row. The
 * adapter only exists after bindAd, so refresh and handleItemClick must be called after it. A
 * click tracks an analytics action and opens the item's product URL. The first load at each
 * position is tracked once through CarouselStateStore.
 */
package com.ebay.app.admarkt.presenter

import com.ebay.app.admarkt.models.AdmarktCarouselPlaceholder
import com.ebay.app.admarkt.view.CarouselViewHolder
import com.ebay.app.carousel.adapters.CarouselAdapter
import com.ebay.app.carousel.adapters.CarouselAdapterFactory
import com.ebay.app.carousel.config.CarouselConfig
import com.ebay.app.carousel.state.CarouselStateStore
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.ad.Ad

class CarouselPresenter constructor(
    private val view: CarouselViewHolder,
    private val carouselProvider: CarouselConfig = AppConfig.instanceOf().createCarouselConfigAlt(),
    private val adapterFactory: CarouselAdapterFactory = CarouselAdapterFactory.getInstance(),
    private val carouselTracker: CarouselStateStore = CarouselStateStore.getInstance(),
    private val analytics: AnalyticsBuilder = AnalyticsBuilder()
) {

    //region Fields
    private lateinit var ad: Ad
    private var adPosition: Int = 0
    private lateinit var carouselAdapter: CarouselAdapter
    //endregion

    //region Public Methods

    fun bindAd(ad: Ad?, position: Int){
        // A null ad becomes a plain Ad, which is not an AdmarktCarouselPlaceholder, so showAds
        // hides the carousel.
        this.ad = ad ?: Ad()
        adPosition = position

        // The adapter must exist before showAds, because showAds delivers the ads into it.
        setupAdapter()
        showAds()
    }

    fun refresh(){
        carouselAdapter.refresh()
    }
    fun handleItemClick(position: Int) {
        analytics
            .clearLabel()
            .trackSecondaryAction("NativeShoppingClick")
        val spotlightAd = carouselAdapter.getItem(position) as Ad
        val businessName = spotlightAd.casBusinessName
        // A null or empty URL gives null here, so the click is still tracked but nothing opens.
        val clickedUrl = spotlightAd.casProductUrl?.takeIf { it.isNotEmpty() }

        clickedUrl?.let {
            view.openExternalUrl(it, businessName)
        }
    }

    //endregion

    //region Private Methods
    private fun showAds(){
        val sponsoredAd = ad as? AdmarktCarouselPlaceholder
        val spotlightAds : List<Ad> = sponsoredAd?.ads ?: ArrayList()

        if (spotlightAds.isNotEmpty()) {
            view.showCarousel()
            view.showTitle()
            view.setTitleColor()
            trackLoaded(spotlightAds.count())
            carouselAdapter.onDeliverAdsList(spotlightAds, true)
        } else {
            view.hideCarousel()
        }
    }

    private fun setupAdapter(){
        val carouselType = carouselProvider.getTypeFor(ad)
        carouselAdapter = adapterFactory.create(view.context, view, carouselType, carouselProvider.pageSize)
        view.setAdapter(carouselAdapter)
    }

    private fun trackLoaded(adsLoaded: Int) {
        // Keyed by list position: binding position 3 again after scrolling back does not send
        // TopSpotLoaded a second time.
        if (!carouselTracker.isLoaded(adPosition)) {
            analytics
                .setLabel("numResults=$adsLoaded")
                .trackSecondaryAction("TopSpotLoaded")
            carouselTracker.markLoaded(adPosition)
        }
    }
    //endregion
}
