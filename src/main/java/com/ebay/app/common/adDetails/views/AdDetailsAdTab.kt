/*
 * Hosts a vertical stack of AdDetailsCustomTabView children, one per AdSlot, and hands the page's
 * ad and its source to AdDetailsAdTabBinder. While its window is visible, the view is registered
 * on the default EventBus, so the sticky AdPageSourceEvent arrives right after registration. Both
 * add methods share one helper that inflates, adjusts, numbers and appends a tab per slot, and
 * customTabViews mirrors those children.
 */
package com.ebay.app.common.adDetails.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.ebay.app.R
import com.ebay.app.common.adDetails.events.AdPageSourceEvent
import com.ebay.app.common.adDetails.views.actions.AdDetailsAdTabBinder
import com.ebay.app.common.adDetails.views.adTabs.AdDetailsCustomTabView
import com.ebay.app.common.models.ad.adTabs.AdSlot
import com.ebay.app.sponsoredAd.models.SponsoredAdModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList

/**
 * Responsible for embedded DFP display ads in place as custom tab panes in ad details.
 */
class AdDetailsAdTab @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val presenter = AdDetailsAdTabBinder(this)
    private val inflater = LayoutInflater.from(context)
    /**
     * Keeps the added tabs in insertion order; its size sets the next tab index, so it must stay
     * in step with the children.
     */
    private val customTabViews = ArrayList<AdDetailsCustomTabView>()

    init {
        orientation = VERTICAL
        // Starts hidden; no code in this class makes it visible.
        visibility = View.GONE
    }


    /**
     * Listen to view visibility callbacks to know when we should be listening to bus.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        val defaultInstance = EventBus.getDefault()

        if (visibility == View.VISIBLE) {
            // The check prevents a second registration when visibility reports VISIBLE again,
            // which EventBus would reject with an exception.
            if (!defaultInstance.isRegistered(this)) {
                defaultInstance.register(this)
            }
        } else {
            defaultInstance.unregister(this)
        }
    }

    /**
     * Binds the ad and its source from the sticky source event to the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventMainThread(sourceEvent: AdPageSourceEvent) {
        val ad = sourceEvent.getAd()
        presenter.bindAd(ad,  sourceEvent.getSource());
    }

    /**
     * Adds a new AdDetailsCustomTabView to back a tab for each provided AdSlot
     */
    fun addAdSlots(adSlots: List<AdSlot>) {
        addAdSlotsWithAction(adSlots)
    }

    fun addBannerAdSlots(adSlots: List<AdSlot>, dfpParamData: SponsoredAdModel) {
        addAdSlotsWithAction(adSlots, { adTab: AdDetailsCustomTabView ->
            adTab.setDfpParams(dfpParamData)

        })
    }

    private fun addAdSlotsWithAction (adSlots:List<AdSlot>, action: (AdDetailsCustomTabView) ->Unit = {}) {
        // Indexes are 1-based and continue after existing tabs: with 2 tabs present, three new
        // slots get 3, 4 and 5.
        var nextIndex = customTabViews.size + 1
        for (slot in adSlots) {
            // Passing this with attachToRoot false gives layout params from this parent, and
            // addView below attaches the tab.
            val adTab = inflater.inflate(R.layout.ad_details_custom_tab_view_holder, this, false) as AdDetailsCustomTabView
            adTab.slot = slot
            // The caller's action runs after the slot is set but before indexing and attaching;
            // the default action does nothing.
            action(adTab);
            adTab.tabIndex = nextIndex
            this.addView(adTab)
            customTabViews.add(adTab)
            nextIndex++
        }
    }

    override fun removeAllViews() {
        // Emptying the list restarts numbering at 1 for slots added afterwards.
        customTabViews.clear()
        super.removeAllViews()
    }



}
