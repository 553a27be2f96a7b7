/*
 * Fills one sponsored item card in the carousel from an Ad. bind runs a fixed sequence of updates
 * on the SponsoredAdViewHolder, mixing inherited AdCardPresenter steps with local overrides for
 * the image, price, title and business-name subtitle.
 */
package com.ebay.app.admarkt.presenter

import com.ebay.app.admarkt.view.SponsoredAdViewHolder
import com.ebay.app.common.adapters.cards.AdCardPresenter
import com.ebay.app.common.models.ad.Ad

class AdViewPresenter constructor(view: SponsoredAdViewHolder) :
    AdCardPresenter<SponsoredAdViewHolder>(view) {

    override fun bind(ad: Ad) {
        prepareViews()
        bindClickListeners()
        showLinkOutIcon()
        bindImage(ad)
        bindPrice(ad)
        bindStrikeThrough(ad)
        showTitle(ad)
        bindSubTitle(ad)
        bindActivatedState()
    }

    private fun showLinkOutIcon() {
        view.showLinkOutIcon()
    }

    private fun bindSubTitle(ad: Ad) {
        view.setSubTitle(ad.casBusinessName)
    }

    override fun bindPrice(ad: Ad) {
        val price = ad.price
        view.bindPriceView(price)
        // After bindPriceView, the price text size is set to 12 on every bind.
        view.setPriceTextSize(12)
    }

    private fun showTitle(ad: Ad) {
        view.setTitleMaxLines(2)
        view.setTitleAlpha(1.0f)

        view.setTitle(ad.getUnicodeTitle())
    }

    override fun bindImage(ad: Ad) {
        // The placeholder is set first, so a card whose ad has no list picture keeps the
        // placeholder and loads nothing.
        view.updateImagePlaceholder()

        //set image when the ad has one
        val pictures = ad.pictures
        val firstListUrl = pictures.firstListUrl
        if (firstListUrl != null) {
            view.loadImage(firstListUrl)
        }
    }

    override fun getImageUrl(ad: Ad?): String? {
        return ad?.pictures?.firstListUrl
    }
}
