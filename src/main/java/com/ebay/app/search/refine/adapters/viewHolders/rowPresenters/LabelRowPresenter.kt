/*
 * Pushes a RefineDrawerLabelRow into a LabelView, setting every view element on each bind so that
 * a reused view keeps nothing from an earlier row.
 */
package com.ebay.app.search.refine.adapters.viewHolders.rowPresenters

import com.ebay.app.search.refine.models.RefineDrawerLabelRow

class LabelRowPresenter(private var viewHolder: LabelView) {
    interface LabelView {
        fun setTitle(text: String)
        fun setDescription(text: String)
        fun clearDescription()
        fun setDetail(text: String)
        fun showLabel()
        fun hideLabel()
    }

    fun bind(data: RefineDrawerLabelRow) {
        viewHolder.setTitle(data.label)

        // A null or empty value clears the description, and the suffix is only set together with a
        // value.
        if(!data.value.isNullOrEmpty()) {
            viewHolder.setDescription(data.value)
            viewHolder.setDetail(data.valueSuffix)
        } else {
            viewHolder.clearDescription()
        }

        if(data.isExpanded) {
            viewHolder.showLabel()
        } else {
            viewHolder.hideLabel()
        }
    }
}
