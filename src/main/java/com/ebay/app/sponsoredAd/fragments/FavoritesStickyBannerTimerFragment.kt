/*
 * Runs the watchlist sticky bottom banner. It takes DfpParams requests that carry ad data, builds
 * a watchlist ad from them, and passes scroll-state events to the refresh presenter it inherits
 * from StickyBannerBaseFragment.
 */
package com.ebay.app.sponsoredAd.fragments

import com.ebay.app.R
import com.ebay.app.search.holders.ScrollStateChangedEvent
import com.ebay.app.sponsoredAd.definitions.SponsoredAdDefinition
import com.ebay.app.sponsoredAd.insertion.SponsoredAdFactory
import com.ebay.app.sponsoredAd.markers.BaseAdParams
import com.ebay.app.sponsoredAd.markers.DfpParams
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class FavoritesStickyBannerTimerFragment : StickyBannerBaseFragment() {

    /**
     * This is a non-sticky subscription, so scroll events arrive only while the base class keeps
     * the fragment registered, from onResume to onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScrollStateChanged(result: ScrollStateChangedEvent) {
        // The event's isScrolling value is passed to the presenter as the visibility state.
        mPresenter.onVisibilityChanged(result.isScrolling)
    }

    /**
     * Because of the null check, onAdLoadEvent ignores a DfpParams with no data, so createAd gets
     * a non-null dfpParamData when it is reached that way.
     */
    override fun acceptsEvent(event: BaseAdParams) = event is DfpParams && event.dfpParamData != null

    override val adDefinition: SponsoredAdDefinition
        get() = configuration.watchlistDefinition

    override fun createAd(event: BaseAdParams) =
        SponsoredAdFactory.createWatchlistStickyBottomAd(event.dfpParamData, context)

    override val layoutId: Int
        get() = R.layout.new_sticky_banner_fragment
}
