/*
 * Landing widget that builds a partnership ad request for its category, choosing the top or bottom
 * placement from adPosition.
 */
package com.ebay.app.search.browse.widgets

import android.content.Context
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement
import com.ebay.app.sponsoredAd.insertion.SponsoredAdFactory
import com.ebay.app.sponsoredAd.models.SponsoredAdModel
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData

internal class PartnershipCategoryWidget(
    val adPosition: Int,
    categoryId: String
) : SponsoredAdCategoryWidget(categoryId) {

    override fun getWidgetType(): WidgetType = WidgetType.SPONSORED_AD_CATEGORY_LANDING_PARTNERSHIP

    override fun createAd(context: Context): SponsoredAdParamData =
        when (adPosition) {
            // location comes from the parent class, which reads the first selected location id at
            // construction.
            1 -> SponsoredAdModel(SponsoredAdPlacement.CATEGORY_LANDING_PARTNERSHIP_TOP, categoryId, location, null).let { adModel ->
                SponsoredAdFactory.createCategoryLandingPartnershipTopAd(adModel, context, adPosition)
            }
            2 -> SponsoredAdModel(SponsoredAdPlacement.CATEGORY_LANDING_PARTNERSHIP_BOTTOM, categoryId, location, null).let { adModel ->
                SponsoredAdFactory.createCategoryLandingPartnershipBottomAd(adModel, context, adPosition)
            }
            else -> SponsoredAdFactory.createDefaultAd()
        }
}
