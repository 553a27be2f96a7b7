/*
 * An ad-list row holding the PayPal nudge card. bind hands a non-null nudge to a new
 * PaypalNudgePresenter, which then sets the properties here. Setting nudgeCardVisibility or
 * dismissVisibility writes straight to the views, and postNudgeEvent sends MyAdListNudgeEvent on
 * the default EventBus. A null nudge leaves the views as the last bind set them.
 */
package com.ebay.app.common.adapters.cards

import android.view.View
import android.widget.ImageView
import com.ebay.app.R
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter
import com.ebay.app.common.events.MyAdListNudgeEvent
import com.ebay.app.common.models.MyAdsPaypalNudge
import com.ebay.app.common.utils.ViewUtils

class PaypalNudgeViewHolder(private val view: View) : BaseAdViewHolder<MyAdsPaypalNudge>(view) {
    /**
     * GONE is only the starting field value; the view itself changes only when the setter runs.
     */
    var nudgeCardVisibility = View.GONE
        set(value) {
            field = value
            view.findViewById<View>(R.id.my_ads_paypal_nudge_card).visibility = field
        }
    private var cardClickListener: View.OnClickListener? = null
    var dismissVisibility = View.GONE
        set(value) {
            field = value
            view.findViewById<View>(R.id.my_ads_paypal_dismiss_contaner).visibility = field
            // The dismiss icon is tinted again each time dismissVisibility is set, even when the
            // value hides it.
            view.findViewById<ImageView>(R.id.my_ads_paypal_dismiss_image).setImageDrawable(
                ViewUtils.getTintedDrawable(R.drawable.ic_user_profile_settings_white, R.color.halfTransparentBlack))
        }

    fun setCardClickListener(cardListener: View.OnClickListener?) {
        cardClickListener = cardListener
        view.findViewById<View>(R.id.my_ads_paypal_nudge_card).setOnClickListener(cardClickListener)
    }

    override fun bind(nudge: MyAdsPaypalNudge?) {
        nudge?.apply {
            // A new presenter is made for each bind and kept nowhere, so no state carries over
            // between binds.
            PaypalNudgePresenter(this@PaypalNudgeViewHolder).bind(this)
        }
    }

    override fun getDisplayType() = AdListRecyclerViewAdapter.DisplayType.MY_ADS_PAYPAL_NUDGE

    fun postNudgeEvent(nudge: MyAdsPaypalNudge) {
        org.greenrobot.eventbus.EventBus.getDefault().post(MyAdListNudgeEvent(nudge))
    }
}
