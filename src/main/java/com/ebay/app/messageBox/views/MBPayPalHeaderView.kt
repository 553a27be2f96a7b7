/*
 * Shows the PayPal header of a conversation as the passive view of MBPayPalHeaderPresenter. The
 * view inflates its own layout and starts hidden. observeConversationChanges hands a
 * ConversationState stream to the presenter, which calls back through the PayPalHeaderView
 * methods. showButton sets the statement text, shows or hides the action button, wires a click to
 * the presenter method chosen by ButtonFunction, and then shows the header. The other callbacks
 * toggle the button's enabled state, open payment, tutorial, review or link-dialog screens, or
 * send analytics events for the AdConversation page.
 */
package com.ebay.app.messageBox.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ebay.app.R
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.models.ad.AdSimpleViewModel
import com.ebay.app.common.utils.MiscUtils
import com.ebay.app.messageBox.InviteLinkTracker
import com.ebay.app.messageBox.views.presenters.ButtonFunction
import com.ebay.app.messageBox.views.presenters.MBPayPalHeaderPresenter
import com.ebay.app.messageBoxSdk.dialogs.LinkPayPalDialog
import com.ebay.app.p2pPayments.activities.BuyerVerificationActivity
import com.ebay.app.p2pPayments.activities.P2pEnterAmountActivity
import com.ebay.app.p2pPayments.activities.PayPalMarketingTutorialActivity
import com.belrevex.messageBox.models.ConversationState
import io.reactivex.Observable

class MBPayPalHeaderView
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), MBPayPalHeaderPresenter.PayPalHeaderView {
    // Each lookup is deferred until first access, which comes after init has inflated the layout
    // into this view.
    private val payPalStatement: TextView by lazy { findViewById<TextView>(R.id.paypal_statement) }
    private val payPalButton: TextView by lazy { findViewById<TextView>(R.id.paypal_button) }
    private val learnMoreButton: ImageView by lazy { findViewById<ImageView>(R.id.learn_more_button) }

    companion object {}

    init {
        LayoutInflater
                .from(context)
                .inflate(R.layout.message_box_paypal_header, this, true)
        // The header stays hidden until showButton or show makes it visible.
        hideHeader()
    }

    // This is set after init runs, because property initializers and init blocks run in
    // declaration order. That is why init only touches this view's own visibility.
    private val presenter = MBPayPalHeaderPresenter(this)

    fun observeConversationChanges(conversationChanges: Observable<ConversationState>) {
        presenter.bindConversationChanges(conversationChanges)
    }

    override fun showButton(statementText: String?,
                            buttonText: String?,
                            function: ButtonFunction?,
                            viewModel: MBPayPalHeaderPresenter.PaypalHeaderViewModel) {
        payPalStatement.text = statementText

        if (buttonText != null) {
            payPalButton.text = buttonText
            payPalButton.visibility = View.VISIBLE

            if (function != null) {
                payPalButton.setOnClickListener {
                    // The click handler captures function and viewModel from this call, so a later
                    // click acts on these values.
                    when (function) {
                        ButtonFunction.REQUEST_PAYMENT -> presenter.startPaymentRequest(viewModel)
                        ButtonFunction.LINK_YOUR_PAY_PAL -> presenter.refreshView()
                        ButtonFunction.PAY_WITH_PAY_PAL -> presenter.updateHeaderForCounterParty(viewModel)
                        ButtonFunction.REVIEW_REQUEST -> presenter.reviewPaymentRequest(viewModel)
                    }
                }
            }
        } else {
            // GONE takes the button out of the layout, so only the statement remains visible.
            payPalButton.visibility = View.GONE
        }

        show()
    }

    // Only the learn-more image is hidden; the PayPal button is left as it is.
    override fun hideButtons() {
        learnMoreButton.visibility = View.GONE
    }

    override fun show() {
        visibility = View.VISIBLE
    }

    override fun hideHeader() {
        visibility = View.GONE
    }

    // While loading, the button is dimmed to 0.44 alpha and ignores clicks. showError re-enables
    // it at 0.94 alpha.
    override fun showLoading() {
        payPalButton.isEnabled = false
        payPalButton.alpha = 0.44f
    }

    override fun showError() {
        payPalButton.isEnabled = true
        payPalButton.alpha = 0.94f
    }

    override fun showActionButtons() {
        PayPalMarketingTutorialActivity.launch(context)
    }

    override fun showConversationHeader(conversationHeader: String?) {
        InviteLinkTracker.getInstance().trackInvite(context, conversationHeader)
    }

    override fun hideStatement() {
        // findFragmentActivity can return null, and in that case no dialog is shown.
        val activity = MiscUtils.findFragmentActivity(context)
        activity?.let { LinkPayPalDialog().showDialog(it, it.supportFragmentManager) }
    }

    override fun showReviewRequest(reviewRequestPaymentId: String, ad: AdSimpleViewModel) {
        BuyerVerificationActivity.start(context, reviewRequestPaymentId, ad)
    }

    // Only tracks the link-begin event and changes no view.
    override fun showPayPalStatement() {
        AnalyticsBuilder()
                .setPageName("AdConversation")
                .setLabel("origin=LinkYourPayPal")
                .trackSecondaryAction("P2PPaymentLinkBegin")
    }

    override fun showPaymentRequest(conversationId: String, payeeId: String,
                                    payerId: String, model: AdSimpleViewModel?) {
        P2pEnterAmountActivity.start(context, conversationId, payeeId, payerId, model)

        AnalyticsBuilder()
                .setPageName("AdConversation")
                .trackSecondaryAction("P2PPaymentRequestBegin")
    }

    // The payment id goes into the event label, for example "paymentId=42".
    override fun setPaymentRequestId(paymentId: String) {
        AnalyticsBuilder()
                .setPageName("AdConversation")
                .setLabel("paymentId=" + paymentId)
                .trackSecondaryAction("P2PPaymentSendBegin")
    }

    override fun setPayPalLinked(buyerLinked: Boolean) {
        AnalyticsBuilder()
                .setPageName("AdConversation")
                .setLabel("buyerLinked=" + buyerLinked)
                .trackSecondaryAction("P2PPaymentOfferBegin")
    }
}
