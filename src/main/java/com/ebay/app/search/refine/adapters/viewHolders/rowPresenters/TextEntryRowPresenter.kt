/*
 * Sets a text-entry row's label and input from its flags: parent rows show the label, the last row
 * in a selection shows the clear button, and every other row calls hideInput.
 */
package com.ebay.app.search.refine.adapters.viewHolders.rowPresenters

import com.ebay.app.search.refine.models.RefineDrawerTextEntryRow

class TextEntryRowPresenter(private var viewHolder: TextEntryView) {
    interface TextEntryView {
        fun showClearButton()
        fun hideInput()
        fun showLabel()
        fun hideLabel()
    }

    fun bind(data: RefineDrawerTextEntryRow) {
        if(data.isParent) {
            viewHolder.showLabel()
        } else {
            viewHolder.hideLabel()
        }

        if (data.isLastInSelection) {
            viewHolder.showClearButton()
        } else {
            viewHolder.hideInput()
        }
    }
}
