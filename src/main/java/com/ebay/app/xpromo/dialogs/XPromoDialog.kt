package com.ebay.app.xpromo.dialogs

import android.content.Context
import android.content.DialogInterface
import android.text.format.DateUtils
import com.ebay.app.common.anko.createView
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.xpromo.layout.XPromoDialogLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alert

/**
 * Builds and shows the XPromo interstitial dialog.
 */
class XPromoDialog private constructor(private val context: Context, private val onPositiveClick: () -> Unit) {

    private lateinit var dialog: DialogInterface

    init {
        val dialogBuilder = AnkoContext.create(context, false)
        // The lambdas below read dialog only on click or cancel, which happens after show() has
        // assigned it.
        dialog = dialogBuilder.alert {
            customView = XPromoDialogLayout(
                            {
                                // The positive action runs before the dismiss, so it still
                                // executes while the dialog is up.
                                onPositiveClick()
                                dialog.dismiss()
                            },
                            {
                                dialog.dismiss()
                            }
                    ).createView(context)
            onCancelled {
                dialog.dismiss()
            }
        }.show()
    }

    companion object {

        /**
         * Shows the XPromoDialog if the conditions are met, otherwise calls the
         * positiveClickFunction directly
         */
        fun show(context: Context, positiveClickFunction: () -> Unit) {

            if (shouldShow()) {
                // The next display time is pushed back before showing, so a cancelled dialog also
                // waits the full interval.
                StateUtils().setXPromoDialogNextDisplayTimestamp(System.currentTimeMillis() + getIntervalMillis())
                XPromoDialog(context, {
                    run {
                        // Once this flag is set, shouldShow returns false and the caller's action
                        // runs directly.
                        StateUtils().setXPromoDialogClickedThrough(true)
                        positiveClickFunction()
                    }
                })
            } else {
                // When the dialog is skipped, the action runs immediately. Cancelling a shown
                // dialog never calls it.
                positiveClickFunction()
            }
        }

        /**
         * Tells us if the user has not clicked through the xpromo yet
         * and the next xpromo time has passed
         * @return Boolean
         */
        private fun shouldShow() : Boolean {
            // Strictly greater, so the dialog stays hidden until the stored time has passed.
            return !StateUtils().isXPromoDialogClickedThrough()
                    && System.currentTimeMillis() > StateUtils().getXPromoDialogNextDisplayTimestamp()
        }

        // one week
        private fun getIntervalMillis() = DateUtils.WEEK_IN_MILLIS

    }
}
