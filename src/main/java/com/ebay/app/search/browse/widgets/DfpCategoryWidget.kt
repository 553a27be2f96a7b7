/*
 * Landing widget that requests one category landing display ad for its category, the selected
 * location and adPosition, under the DFP widget type.
 */
package com.ebay.app.search.browse.widgets

import android.content.Context
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement
import com.ebay.app.sponsoredAd.insertion.SponsoredAdFactory
import com.ebay.app.sponsoredAd.models.SponsoredAdModel
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData

internal class DfpCategoryWidget(
    val adPosition: Int,
    categoryId: String
) : SponsoredAdCategoryWidget(categoryId) {

    override fun getWidgetType(): WidgetType = WidgetType.SPONSORED_AD_CATEGORY_LANDING_DFP

    override fun createAd(context: Context): SponsoredAdParamData {
        // The last model argument is null, and the factory receives adPosition separately to place
        // the ad.
        val adModel = SponsoredAdModel(SponsoredAdPlacement.CATEGORY_LANDING_DISPLAY, categoryId, location, null)
        return SponsoredAdFactory.createCategoryLandingDisplayAd(adModel, context, adPosition)
    }
}
