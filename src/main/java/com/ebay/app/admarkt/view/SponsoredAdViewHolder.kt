/*
 * Card view holder for one sponsored item inside the carousel. It extends CarouselItemViewHolder,
 * adds a subtitle text view and lets an AdViewPresenter fill the card. bind runs the base binding
 * first, then the presenter, which calls back into setSubTitle and setPriceTextSize.
 */
package com.ebay.app.admarkt.view

import android.view.View
import android.widget.TextView
import com.ebay.app.R
import com.ebay.app.admarkt.presenter.AdViewPresenter
import com.ebay.app.carousel.adapters.CarouselAdapter
import com.ebay.app.carousel.holders.CarouselItemViewHolder
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter
import com.ebay.app.common.models.ad.Ad

class SponsoredAdViewHolder constructor(
        adView: View,
        adapter: CarouselAdapter,
        itemInteractionListener: BaseRecyclerViewAdapter.ItemInteractionListener
) : CarouselItemViewHolder(adView, adapter, itemInteractionListener) {

    //region Fields
    private val subTitleView: TextView
    private val presenter : AdViewPresenter = AdViewPresenter(this)
    //endregion

    init {
        //products views
        subTitleView = adView.findViewById<View>(R.id.ad_sub_title) as TextView
    }

    //region Public
    override fun bind(ad: Ad) {
        super.bind(ad)
        presenter.bind(ad)
    }
    fun setSubTitle(subTitle: String) {
        subTitleView.text = subTitle
    }
    //endregion

    override fun setPriceTextSize(fontSize: Int) {
        // Both calls are skipped when there is no price view. The colour matches the one used for
        // the carousel title.
        this.priceView?.setPriceValueFontSize(fontSize)
        this.priceView?.setPriceAndCurrencySymbolTextColor(resources.getColor(R.color.textSecondaryLightBackground))
    }
}
