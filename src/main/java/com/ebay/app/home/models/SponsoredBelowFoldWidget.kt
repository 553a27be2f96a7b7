/*
 * Sponsored ad below the fold on the home screen, always requested for slot 1 at the first stored
 * location.
 */
package com.ebay.app.home.models

import android.content.Context
import com.ebay.app.common.location.LocationManager
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement
import com.ebay.app.sponsoredAd.insertion.SponsoredAdFactory
import com.ebay.app.sponsoredAd.models.SponsoredAdModel
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData

class SponsoredBelowFoldWidget : SponsoredAdWidget() {

    override fun createAdRequest(context: Context): SponsoredAdParamData {
        val locationRepo = LocationManager.getInstance()
        // Takes the first location id, so the list must hold at least one entry when the request
        // is built.
        val postingLocationId: String = locationRepo.locationIds[0]

        val model = SponsoredAdModel(getPlacement(), postingLocationId)
        model.adSlot = "1"

        return SponsoredAdFactory.createHomeBelowTheFoldAd(model, context)
    }

    override fun getWidgetType(): WidgetType {
        return WidgetType.SPONSORED_AD_BELOW_FOLD
    }

    fun getPlacement(): SponsoredAdPlacement {
        return SponsoredAdPlacement.HOME_BELOW_THE_FOLD
    }
}
