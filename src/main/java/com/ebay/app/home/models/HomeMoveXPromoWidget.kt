/*
 * Requests the home-screen promo sponsored ad for the user's first selected location. canShowAd
 * consults the shared promo config first and defers to the superclass check only when the config
 * allows showing on the home screen. createAdRequest builds the model from the fixed promo
 * placement and hands it to the promo factory.
 */
package com.ebay.app.home.models

import android.content.Context
import com.ebay.app.common.config.MoveXPromoConfig
import com.ebay.app.common.location.LocationManager
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement
import com.ebay.app.sponsoredAd.insertion.SponsoredAdFactory
import com.ebay.app.sponsoredAd.models.SponsoredAdModel
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData

class HomeMoveXPromoWidget : SponsoredAdWidget() {

    fun getPlacement(): SponsoredAdPlacement {
        return SponsoredAdPlacement.HOME_MOVE_X_PROMO
    }

    override fun getWidgetType(): LandingScreenWidget.WidgetType =
            LandingScreenWidget.WidgetType.HOME_MOVE_X_PROMO


    override fun canShowAd(): Boolean {
        if (!MoveXPromoConfig.getSharedInstance().shouldShowOnHomeScreen()) {
            return false
        }
        return super.canShowAd()
    }

    override fun createAdRequest(context: Context): SponsoredAdParamData {
        val locationManager = LocationManager.getInstance()
        // As in the feed widget, index 0 is read unchecked, so an empty selection throws.
        val justGiveMeTheCode = locationManager.getSelectedLocationIds()[0]
        val adModel = SponsoredAdModel(
            getPlacement(),
            justGiveMeTheCode
        )
        return SponsoredAdFactory.createHomeMoveXPromoAd(adModel, context)
    }
}
