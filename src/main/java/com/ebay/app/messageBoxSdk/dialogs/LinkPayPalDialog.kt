/*
 * Confirmation dialog asking the user to link PayPal to accept money; the positive button opens
 * the PayPal marketing tutorial and closes the dialog.
 */
package com.ebay.app.messageBoxSdk.dialogs

import android.os.Bundle
import android.view.View
import com.ebay.app.R
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.p2pPayments.activities.PayPalMarketingTutorialActivity
import org.jetbrains.anko.bundleOf

class LinkPayPalDialog : AlertDialogFragment() {

    init {
        val appInstance = AppInstance.getInstance()
        // Arguments are built in the constructor from string resources; each !! throws if
        // getString returns null, so a missing string fails when the dialog is created, not when
        // it is shown.
        arguments = bundleOf(
            "dialogName" to "linkUser",
            "message" to appInstance.getString(R.string.LinkPayPalToAcceptMoney)!!,
            "positiveButton" to appInstance.getString(R.string.LinkPayPal)!!,
            "negativeButton" to appInstance.getString(R.string.Cancel)!!
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        positiveButton.setOnClickListener {
            PayPalMarketingTutorialActivity.launch(context)
            dismiss()
        }
    }
}
