/*
 * Shows a GDPR error dialog with no title that back presses and outside taps cannot dismiss. Its
 * close icon and its "got it" text both go through a presenter that calls back into close(), which
 * dismisses the dialog. Every dismissal then notifies a CompletionListener, found from the class
 * name stored in the fragment's arguments.
 */
package com.ebay.app.gdpr.error

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.ebay.app.R
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment

class GdprErrorDialogFragment : BaseDialogFragment(), GdprErrorView {

    companion object Factory {
        /**
         * The listener is given as a class and stored as its name under "dismissListener", the
         * same key onDismiss reads back when it looks the listener up.
         */
        fun newInstance(dismissListener: Class<out CompletionListener>): GdprErrorDialogFragment {
            return GdprErrorDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("dismissListener", dismissListener.name)
                }
            }
        }
    }

    /**
     * The presenter is created lazily on the first click and holds this fragment as its view.
     */
    private val presenter: GdprErrorDialogPresenter by lazy { GdprErrorDialogPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With cancel disabled, the dialog closes only through the two click handlers below.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A window feature must be requested before content is set, which is why this runs before
        // the view is inflated and returned.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        val view = inflater.inflate(R.layout.dialog_gdpr_error, container, false)

        with(view) {
            findViewById<ImageView>(R.id.gdprErrorCloseImageView).setOnClickListener { presenter.onCloseClicked() }
            findViewById<TextView>(R.id.gdprErrorGotItTextView).setOnClickListener { presenter.onGotItClicked() }
        }

        return view
    }

    override fun close() {
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs after every dismissal. If the argument is missing or findListener returns
        // null, the safe call means no listener is notified.
        findListener(arguments?.getString("dismissListener"), CompletionListener::class.java)?.onFinished()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
