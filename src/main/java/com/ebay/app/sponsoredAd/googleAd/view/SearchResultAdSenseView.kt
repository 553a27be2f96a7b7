package com.ebay.app.sponsoredAd.googleAd.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.ebay.app.R

/**
 * Provides custom layout for AdSense to be placed on Search results.
 */
class SearchResultAdSenseView(context: Context) : AdSenseAdView(context) {
    /**
     * Ads are placed in the inner ad_container child, not in the inflated root, so the surrounding
     * search-result layout stays in place.
     */
    override fun getAdContainer(): ViewGroup? {
        return LayoutInflater.from(context)
                .inflate(R.layout.search_result_adsense_container, this, true)?.findViewById(R.id.ad_container)
    }
}
