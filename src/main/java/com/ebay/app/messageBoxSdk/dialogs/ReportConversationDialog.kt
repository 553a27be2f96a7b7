/*
 * Dialog asking the user to confirm reporting a conversation, with its title and texts taken from
 * string resources at construction. The caller supplies the report action through
 * setPositiveAction before the user taps. Each button runs its stored action and then dismisses
 * the dialog.
 */
package com.ebay.app.messageBoxSdk.dialogs

import android.os.Bundle
import android.view.View
import com.ebay.app.R
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment
import com.ebay.app.common.utils.AppInstance
import org.jetbrains.anko.bundleOf

class ReportConversationDialog : AlertDialogFragment() {

    /**
     * Defaults to a no-op, so tapping the report button without an earlier setPositiveAction only
     * closes the dialog.
     */
    private var positiveAction: () -> Unit = {}
    private var negativeAction: () -> Unit = {}

    init {
        val appInstance = AppInstance.getInstance()
        arguments = bundleOf(
            "dialogName" to "MB_REPORT_DIALOG",
            "title" to appInstance.getString(R.string.ReportConversationAlertTitle)!!,
            "message" to appInstance.getString(R.string.ReportConversationAlertText)!!,
            "positiveButton" to appInstance.getString(R.string.ReportConversationButtonText)!!,
            "negativeButton" to appInstance.getString(R.string.Cancel)!!
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super<AlertDialogFragment>.onViewCreated(view, savedInstanceState)
        positiveButton.setOnClickListener {
            positiveAction()
            dismiss()
        }

        negativeButton.setOnClickListener {
            negativeAction()
            dismiss()
        }
    }

    /**
     * The lambda is kept only in this instance's field, not in the arguments bundle.
     */
    fun setPositiveAction(positiveAction: () -> Unit) {
        this.positiveAction = positiveAction
    }
}
