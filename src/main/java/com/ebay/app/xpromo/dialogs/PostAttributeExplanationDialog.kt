/*
 * Wraps an XPromoDialogView in an Anko alert that is built and shown as soon as the instance is
 * constructed, so the static show is the only way in. The continue listener and cancellation both
 * dismiss that same dialog.
 */
package com.ebay.app.xpromo.dialogs

import android.content.Context
import android.content.DialogInterface
import com.ebay.app.common.anko.createView
import com.ebay.app.xpromo.layout.XPromoDialogView
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alert

class PostAttributeExplanationDialog private constructor( private val context: Context, private val view: XPromoDialogView) {

    /**
     * Assigned from show()'s return value; the dismiss lambdas read it only on later clicks, after
     * assignment has happened.
     */
    private lateinit var dialog : DialogInterface

    init {
        val dialogBuilder = AnkoContext.create(context, false)
        dialog = dialogBuilder.alert {
            view.setContinueClickListener {
                dialog.dismiss()
            }
            customView = view.createView(context)
            onCancelled {
                dialog.dismiss()
            }
        }.show()
    }

    companion object {
        /**
         * Shows a PostAttributeExplanationDialog with the given XPromoDialogView.
         */
        @JvmStatic
        fun show(context: Context, postAttributeExplanationDialog: XPromoDialogView) {
            // The instance is discarded; the shown dialog lives on independently of it.
            PostAttributeExplanationDialog(context, postAttributeExplanationDialog)
        }
    }
}
