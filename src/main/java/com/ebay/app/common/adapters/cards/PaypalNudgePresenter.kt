/*
 * Decides how the PayPal nudge card in My Ads appears and applies that to a PaypalNudgeViewHolder.
 * Visibility, the click action and the event post all follow from shouldBeDisplayed and dismissed.
 * A tap on the active card records an analytics action and opens PayPalMarketingTutorialActivity.
 */
package com.ebay.app.common.adapters.cards

import android.content.Intent
import android.view.View
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.models.MyAdsPaypalNudge
import com.ebay.app.p2pPayments.activities.PayPalMarketingTutorialActivity

class PaypalNudgePresenter(val holder: PaypalNudgeViewHolder) {

    fun bind(nudge: MyAdsPaypalNudge) {
        val shouldBeDisplayed = nudge.shouldBeDisplayed()
        holder.apply {
            // There are three states: displayable and not dismissed shows only the card,
            // displayable and dismissed shows only the dismiss container, and anything else hides
            // both.
            nudgeCardVisibility = if (shouldBeDisplayed && !nudge.dismissed) View.VISIBLE else View.GONE
            dismissVisibility = if (shouldBeDisplayed && nudge.dismissed) View.VISIBLE else View.GONE
            // Passing null clears any listener left by an earlier bind of this recycled holder.
            setCardClickListener(when {
                shouldBeDisplayed && !nudge.dismissed -> View.OnClickListener {
                    trackLearnMoreClick()
                    context.startActivity(Intent(context, PayPalMarketingTutorialActivity::class.java))
                }
                else -> null
            })
            // The event is posted on every bind in the active state, so each rebind posts it
            // again.
            when {
                shouldBeDisplayed && !nudge.dismissed -> postNudgeEvent(nudge)
            }
        }
    }

    private fun trackLearnMoreClick() {
        AnalyticsBuilder()
            .setPageName("MyAdsMain")
            .setLabel("origin=LearnMore")
            .trackSecondaryAction("P2PPaymentLinkBegin")
    }
}
