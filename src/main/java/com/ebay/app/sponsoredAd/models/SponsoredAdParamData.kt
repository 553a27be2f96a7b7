/*
 * Holds the inputs a sponsored ad request needs, such as placement, list position, search data and
 * tracking flags.
 */
package com.ebay.app.sponsoredAd.models

import android.content.Context
import android.view.ViewGroup
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.MiscUtils
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement
import com.ebay.app.sponsoredAd.googleAd.utils.GoogleAdHelper

/**
 * Defaults such as applicationContext, isTablet and the advertising id are computed when an
 * instance is built without them. copy() keeps the existing values, so copying with a new context
 * leaves applicationContext as it was.
 */
data class SponsoredAdParamData(
    var context: Context? = null,
    val sponsoredAdPlacement: SponsoredAdPlacement,
    val applicationContext: Context =
        context?.applicationContext ?: AppInstance.getInstance().appApplication.applicationContext,
    val listPosition: Int? = null,
    val countAtPosition: Int? = null,
    val ad: Ad? = null,
    val sponsoredAdCount: Int? = null,
    val searchParameters: SearchParameters? = null,
    val dfpParamData: SponsoredAdModel? = null,
    val isTablet: Boolean = MiscUtils.isTablet(),
    val googleAdvertisingId: String? = GoogleAdHelper.getInstance().advertisingId,
    val doNotTrack: Boolean = GoogleAdHelper.getInstance().isLimitAdTrackingEnabled,
    val dummyContainer: ViewGroup? = null,
    val isTopAd: Boolean = false,
    val width: Int? = null,
    val searchKeyword: String = "",
    val page: Int? = null
) {
    /**
     * context is the only mutable field, so the params can drop it while applicationContext stays
     * set.
     */
    fun clearContext() {
        context = null
    }
}
