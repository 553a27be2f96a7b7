/*
 * Builds the message box screen's views: an ad view and a PayPal header view, each added to the
 * given parent and fed the stream of conversation state changes, plus an empty state inflated into
 * the parent. The empty state's link records an analytics event, then opens the post ad screen.
 */
package com.ebay.app.messageBoxSdk.messagetype

import android.animation.LayoutTransition
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ebay.app.R
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.utils.extensions.getColor
import com.ebay.app.common.utils.extensions.unwrapBaseActivity
import com.ebay.app.common.views.ad.TitlePriceImageAdView
import com.ebay.app.messageBox.views.MBPayPalHeaderView
import com.ebay.app.postAd.activities.PostActivity
import com.belrevex.messageBox.ConversationRenderer
import com.belrevex.messageBox.models.ConversationState
import io.reactivex.Observable
import org.jetbrains.anko.dip

/**
 * Supplies the ad view, the header view and the empty state of the message box screens.
 */
class ConversationViewFactory : ConversationRenderer {

    /**
     * The run block's last expression, the result of subscribeMessages, is what this method
     * returns.
     */
    override fun addAdView(layoutInflater: LayoutInflater,
        parent: ViewGroup,
        conversationChanges: Observable<ConversationState>) =
            parent.run {
                // Only the APPEARING animation stays enabled, so added children fade in while
                // removals and the layout shifts they cause happen at once.
                layoutTransition = LayoutTransition().apply {
                    disableTransitionType(LayoutTransition.DISAPPEARING)
                    disableTransitionType(LayoutTransition.CHANGE_APPEARING)
                    disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)
                }
                val adView = TitlePriceImageAdView(layoutInflater.context)
                addView(adView)
                // The ad view keeps itself current from the conversation state stream.
                adView.subscribeMessages(conversationChanges)
            }

    override fun addHeaderView(layoutInflater: LayoutInflater,
        parent: ViewGroup,
        conversationChanges: Observable<ConversationState>) {
        layoutInflater.run {
            parent.run {
                val payPalHeaderView = MBPayPalHeaderView(layoutInflater.context)
                addView(payPalHeaderView)
                // The elevation goes on the parent, not the header, with 3 dp converted to pixels
                // for the view's density.
                androidx.core.view.ViewCompat.setElevation(parent, payPalHeaderView.context.dip(3).toFloat())
                payPalHeaderView.observeConversationChanges(conversationChanges)
            }
        }
    }

    override fun showEmptyState(layoutInflater: LayoutInflater, parent: ViewGroup) =
        layoutInflater.run {
            // The layout is attached to the parent here, which is why the lookups below can find
            // the icon and the link through the parent.
            inflate(R.layout.empty_conversations_layout, parent, true)
            // The icon is tinted with the secondary text colour.
            parent.findViewById<ImageView>(R.id.ic_icon_empty)
                    .setColorFilter(parent.getColor(R.color.textSecondaryLightBackground))

            parent.findViewById<View>(R.id.empty_message).setOnClickListener(EmptyStateClickListener)
    }

    /**
     * Handles user clicks on the messsages empty state link.
     */
    private object EmptyStateClickListener : View.OnClickListener {
        /**
         * The event is tracked first, so it is recorded even when the context does not unwrap to a
         * base activity and the safe call skips navigation.
         */
        override fun onClick(v: View) {
            AnalyticsBuilder().useDefaultPageName()
                    .trackSecondaryAction("PostAdCTAClicked")

            v.context.unwrapBaseActivity()?.gotoActivity(PostActivity::class.java)
        }
    }
}
