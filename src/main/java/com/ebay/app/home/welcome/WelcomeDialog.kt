/*
 * Non-cancelable dialog that shows welcome content from the home-tab provider chosen in AppConfig.
 * The layout is inflated and bound on each view creation, and its only button dismisses the
 * dialog. Every dismissal saves the dismissed flag and then reports to the listener.
 */
package com.ebay.app.home.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ebay.app.R
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment

class WelcomeDialog : BaseDialogFragment() {

    var listener: BaseDialogFragment.ButtonClickListener? = null

    private val welcomeData: WelcomeData

    init {
        // Resolved at construction, before any view exists, so the content is fixed for this
        // dialog instance.
        welcomeData = AppConfig.instanceOf().getHomeTabProvider()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps do not close the dialog, so it closes only through the
        // button or a direct dismiss call.
        this.isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_welcome, container, false)

        val imageView = view.findViewById<ImageView>(R.id.welcomeDialogImageView)
        val titleTextView = view.findViewById<TextView>(R.id.welcomeTitleTextView)
        val descriptionTextView = view.findViewById<TextView>(R.id.welcomeDescriptionTextView)
        val button = view.findViewById<Button>(R.id.welcomeButton)

        bindViews(imageView, titleTextView, descriptionTextView, button)

        return view
    }

    private fun bindViews(imageView: ImageView, title: TextView, description: TextView, ok: Button) {
        // Without a context the views stay unbound.
        if (this.context == null) {
            return
        }

        imageView.setImageResource(welcomeData.versionCode)
        title.setText(welcomeData.title)
        description.setText(welcomeData.description)
        ok.setText(welcomeData.buttonText)
        ok.setOnClickListener { dismiss() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun dismiss() {
        super.dismiss()
        welcomeData.markDismissed()
        // The listener is called with "welcome", -1 and null only after the flag has been saved.
        listener?.let { it.onClick("welcome", -1, null) }
    }

    companion object
}
