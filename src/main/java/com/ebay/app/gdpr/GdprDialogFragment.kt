/*
 * Shows a consent dialog that can't be cancelled, with a lazily created presenter that gets this
 * fragment as its GdprView. onCreate logs the launch. The message link and the manage text both
 * lead to the presenter's modify path, and the accept button calls acceptAll. Each resume
 * subscribes to the consent-required stream so the dialog closes itself once consent is no longer
 * required, and each pause clears that subscription, so it only listens while resumed.
 */
package com.ebay.app.gdpr

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat.getColor
import com.ebay.app.R
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment
import com.ebay.app.gdpr.web.GdprWebActivity

class GdprDialogFragment: BaseDialogFragment(), GdprView {

    private val presenter by lazy { GdprDialogPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.trackLaunch()
        // Back presses and outside taps do nothing, so only dismissDialog closes it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        val view = inflater.inflate(R.layout.dialog_gdpr, container, false)

        setupMessage(view.findViewById(R.id.gdprMessageTextView))

        view.findViewById<TextView>(R.id.gdprManageTextView)
                .setOnClickListener { presenter.onManageClicked() }

        view.findViewById<Button>(R.id.gdprAcceptButton)
                .setOnClickListener { presenter.acceptAll() }

        return view
    }

    /**
     * Formats the main message, making part of it into a link which can be clicked.
     *
     * @param textView [TextView] containing the span
     */
    private fun setupMessage(textView: TextView) {
        // With no context attached, the message stays unformatted.
        val context = context ?: return
        val linkText = getString(R.string.gdprMessageEnd)
        // The spans assume the formatted message ends with linkText. For example, a 40-character
        // message ending in a 10-character link gets spans over 30 to 40.
        val message = getString(R.string.gdprMessageStart, linkText)
        val ss = SpannableString(message).apply {
            setSpan(
                    ActionClickableSpan { presenter.onLinkClicked() },
                    message.length - linkText.length,
                    message.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(
                    ForegroundColorSpan(getColor(context, R.color.accentSecondary)),
                    message.length - linkText.length,
                    message.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = ss
        // Without LinkMovementMethod, taps on the ClickableSpan would never reach onClick.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onResume() {
        super.onResume()
        presenter.checkConsentStatus()
    }

    override fun onPause() {
        super.onPause()
        // Clearing here matches the subscription made in each onResume, so subscriptions don't
        // pile up.
        presenter.onDestroy()
    }

    override fun openGdprWebPage() {
        context?.let {
            GdprWebActivity.start(it)
        }
    }

    override fun dismissDialog() {
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
