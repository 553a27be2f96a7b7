package com.ebay.app.common.models

import com.ebay.app.common.models.ad.Ad

/**
 * Ad item that stands for a "view more" entry in search results; its lifecycle callbacks do nothing.
 */
class ViewMoreAd(private val adProvider : AdInterface.AdProvider = AdInterface.AdProvider.VIEW_MORE_AD)
    : Ad() {

    /**
     * Returns the provider passed at construction, which is VIEW_MORE_AD when none is given.
     */
    override fun getAdProvider() : AdInterface.AdProvider = adProvider

    override fun destroy() {}

    override fun pause() {}

    override fun resume() {}
}
