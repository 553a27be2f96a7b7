/*
 * Recycler item holder that shows a sponsored ad inside its own ViewGroup and serves as the view
 * for a BaseAdPresenter. Each bind creates a new presenter and passes it the chain loader. The
 * presenter then calls back showAdView, show, hide, clearViews or addPostAdCta to fill or collapse
 * the container.
 */
package com.ebay.app.sponsoredAd.adList

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ebay.app.R
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter
import com.ebay.app.common.adapters.cards.BaseAdViewHolder
import com.ebay.app.common.utils.MiscUtils
import com.ebay.app.postAd.activities.PostActivity
import com.ebay.app.sponsoredAd.presenters.BaseAdPresenter
import com.ebay.app.sponsoredAd.googleAd.view.AdDisplay
import com.ebay.app.sponsoredAd.models.SponsoredAd
import com.ebay.app.sponsoredAd.models.SponsoredAdChainLoader
import com.ebay.core.logging.Logger

open class SponsoredAdViewHolder(view: ViewGroup) : BaseAdViewHolder<SponsoredAdChainLoader>(view), BaseAdPresenter.BaseAdView {

    private var presenter: BaseAdPresenter? = null
    private var container: ViewGroup? = null

    init {
        this.container = view
    }

    private fun createPresenter(): BaseAdPresenter = BaseAdPresenter(this)

    override fun bind(ad: SponsoredAdChainLoader) {
        Log.i(TAG3, "display: " + adapterPosition)
        // A new presenter is made on every bind, so reset only reaches the presenter from the
        // latest bind.
        presenter = createPresenter()
        presenter?.loadAd(ad)
    }

    override fun hide() {
        super.hide()
        // Asks the container to lay out again after the base class has changed its state.
        container?.requestLayout()
    }

    override fun show() {
        super.show()
        container?.requestLayout()
    }

    override fun clearViews() {
        container?.removeAllViews()
        container?.requestLayout()
    }

    override fun showAdView(ad: SponsoredAd) {
        Log.i(TAG3, "showAdView: " + adapterPosition)

        val adDisplay: AdDisplay? = ad.getAdView()
        if (adDisplay != null) {
            adDisplay.loadAd(ad)

            val childView = adDisplay as View
            // An ad view that already has a parent is left where it is. Otherwise any earlier ad
            // or call-to-action is removed, so the container holds only this ad.
            if (childView.parent == null) {
                container?.removeAllViews()
                container?.addView(childView)
            }
        }
    }

    override fun getDisplayType(): AdListRecyclerViewAdapter.DisplayType {
        return AdListRecyclerViewAdapter.DisplayType.SPONSORED_AD
    }

    override fun onLoadStarted() {
    }

    override fun onLoadFinished() {
    }

    override fun reset() {
        clearViews()
        // This only reaches a presenter once bind has run, and showEmpty then hides the holder.
        presenter?.showEmpty()
    }

    open fun rebind() {
    }

    override fun addPostAdCta() {
        // The local copy lets the nullable var be smart-cast inside the block.
        val container = container

        if (container != null) {
            // Inflated against the container to get layout params, then attached by addView after
            // any existing children.
            val ctaView = LayoutInflater.from(context).inflate(R.layout.new_post_ad_cta, container, false)

            container.addView(ctaView)
            ctaView.setOnClickListener {
                // If no activity can be found from the context, the click does nothing.
                MiscUtils.findAppActivity(context)?.let { activity ->
                    activity.startActivity(Intent(activity, PostActivity::class.java))
                }
            }
        }
    }
    companion object {
        private val TAG3 = Logger.tagFor(SponsoredAdViewHolder::class.java)
    }
}
