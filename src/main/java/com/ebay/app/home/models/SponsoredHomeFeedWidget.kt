/*
 * Sponsored display ad placed inside the home feed and tied to a feed ad and a position. It builds
 * its request from the first stored location, an optional slot derived from index and empty search
 * parameters.
 */
package com.ebay.app.home.models

import android.content.Context
import com.ebay.app.common.location.LocationManager
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.search.models.SearchParametersFactory
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement
import com.ebay.app.sponsoredAd.insertion.SponsoredAdFactory
import com.ebay.app.sponsoredAd.models.SponsoredAdModel
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData

class SponsoredHomeFeedWidget(private val ad: Ad, private val position: Int, private val index: Int?) : SponsoredAdWidget() {

    override fun createAdRequest(context: Context): SponsoredAdParamData {
        val locationRepo = LocationManager.getInstance()
        val postingLocationId: String = locationRepo.locationIds[0]

        val model = SponsoredAdModel(getPlacement(), postingLocationId)
        // The index is zero-based and the slot one-based, so index 2 gives slot "3"; a null index
        // leaves the slot unset.
        if (index != null) {
            model.adSlot = (index + 1).toString()
        }

        return SponsoredAdFactory.createHomeFeedDisplayAd(
            model, SearchParametersFactory.getInstance().getEmptySearchParameters(), context
        )
    }

    override fun getWidgetType(): WidgetType {
        return WidgetType.SPONSORED_AD_HOME_FEED
    }

    fun getPlacement(): SponsoredAdPlacement {
        return SponsoredAdPlacement.HOME_FEED_DISPLAY
    }

    override fun equals(other: Any?): Boolean {
        // The index is not compared, so widgets that differ only in index are equal; hashCode uses
        // the same ad and position.
        return other is SponsoredHomeFeedWidget
                && super.equals(other)
                && other.ad == this.ad
                && other.ad.id == this.ad.id
                && other.position == this.position
    }

    override fun hashCode(): Int {
        return (super.hashCode() * 31 + this.ad.hashCode()) * 31 + this.position
    }
}
