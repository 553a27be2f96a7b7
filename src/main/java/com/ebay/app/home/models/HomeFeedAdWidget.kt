/*
 * Builds a sponsored text-ad request for one position in the home feed and reports this widget's
 * lifecycle over the default EventBus. createAdRequest pairs the fixed home-feed text placement
 * with the first selected location id and, when a feed position is known, a one-based slot, then
 * passes it to the factory with empty search parameters. onReady posts an update event and
 * notifyListener posts a removal event, each after the superclass call has run.
 */
package com.ebay.app.home.models

import android.content.Context
import com.ebay.app.common.location.LocationManager
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.home.events.WidgetRemovedEvent
import com.ebay.app.home.events.WidgetUpdatedEvent
import com.ebay.app.search.models.SearchParametersFactory
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement
import com.ebay.app.sponsoredAd.insertion.SponsoredAdFactory
import com.ebay.app.sponsoredAd.models.SponsoredAdModel
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData
import org.greenrobot.eventbus.EventBus

class HomeFeedAdWidget(ad: Ad, private val slot: Int, private val feedPosition: Int?) : SponsoredAdWidget() {
    private val ad: Ad

    val placement: SponsoredAdPlacement
        get() = SponsoredAdPlacement.HOME_FEED_TEXT
    override fun getWidgetType(): LandingScreenWidget.WidgetType =
            LandingScreenWidget.WidgetType.SPONSORED_AD_AFSN_HOME_FEED

    override fun createAdRequest(context: Context): SponsoredAdParamData {
        val locationManager = LocationManager.getInstance()
        // Index 0 is read without a size check, so an empty location selection throws here instead
        // of producing a request.
        val justGiveMeTheCode = locationManager.getSelectedLocationIds()[0]
        val adModel = SponsoredAdModel(
            placement,
            justGiveMeTheCode
        )
        if (feedPosition != null) {
            // The slot is one-based: feedPosition 0 becomes "1" and 4 becomes "5"; with a null
            // feedPosition adSlot keeps whatever the model sets.
            adModel.adSlot = (feedPosition + 1).toString()
        }
        return SponsoredAdFactory.createHomeFeedTextAd(
            adModel,
            SearchParametersFactory.getInstance().emptySearchParameters,
            context
        )
    }

    override fun equals(other: Any?): Boolean {
        // feedPosition takes no part in equality, so two widgets with the same ad and slot at
        // different feed positions are equal.
        return other is HomeFeedAdWidget && super.equals(other) && other.ad == ad && other.ad.id == ad.id && other.slot == slot
    }

    override fun hashCode(): Int {
        // Mixes only the superclass hash, ad and slot, all of which equals also checks, so equal
        // widgets hash alike.
        return 31 * (31 * super.hashCode() + ad.hashCode()) + slot
    }

    override fun onReady() {
        super.onReady()
        EventBus.getDefault().post(WidgetUpdatedEvent(this))
    }

    public override fun notifyListener() {
        super.notifyListener()
        EventBus.getDefault().post(
            WidgetRemovedEvent(
                this
            )
        )
    }

    init {
        this.ad = ad
    }
}
