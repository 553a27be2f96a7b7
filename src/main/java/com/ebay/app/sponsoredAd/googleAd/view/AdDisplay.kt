/*
 * Common contract for ad views: load a SponsoredAd, or clear what is shown.
 */
package com.ebay.app.sponsoredAd.googleAd.view

import com.ebay.app.sponsoredAd.models.SponsoredAd

interface AdDisplay {

    fun clear()

    fun loadAd(ad: SponsoredAd)

}
