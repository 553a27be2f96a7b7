/*
 * A home feed variant of AdPriceView that lays its children out vertically, inflates its own price
 * layout and passes the price logic to HomeFeedAdPricePresenter.
 */
package com.ebay.app.common.views.ad

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.ebay.app.R

class HomeFeedAdPriceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AdPriceView(context, attrs, defStyleAttr) {

    init {
        orientation = LinearLayout.VERTICAL
    }

    override fun getPresenter(): AdPricePresenter {
        return com.ebay.app.common.views.ad.presenters.HomeFeedAdPricePresenter(this)
    }

    override fun getLayoutResource(): Int {
        return R.layout.home_feed_gallery_ad_price_view
    }

    /**
     * Left empty, so calls that change the price and currency text color keep the colors set in
     * the layout.
     */
    override fun setPriceAndCurrencySymbolTextColor(color: Int) {
        // Do nothing.
    }
}
