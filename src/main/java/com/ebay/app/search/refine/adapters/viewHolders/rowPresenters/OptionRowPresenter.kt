/*
 * Pushes a RefineDrawerOptionRow into an OptionView on each bind: the title, the content
 * description paired with the title, an optional subtitle, a formatted count, a selection state
 * and a highlight.
 */
package com.ebay.app.search.refine.adapters.viewHolders.rowPresenters

import com.ebay.app.search.refine.models.RefineDrawerOptionRow
import java.text.NumberFormat

class OptionRowPresenter(private var viewHolder: OptionView) {
    interface OptionView {
        fun setTitle(text: String)
        fun setTitleAndValue(title: String, value: String)
        fun setSubtitle(text: String)
        fun clearSubtitle()
        fun setCount(text: String)
        fun showSelected()
        fun hideSelected()
        fun showUnselected()
        fun hideCount()
        fun showHighlight()
        fun hideHighlight()
    }

    fun bind(data: RefineDrawerOptionRow) {
        viewHolder.setTitle(data.title)
        viewHolder.setTitleAndValue(data.contentDescription, data.title)

        if (!data.subtitle.isNullOrEmpty()) {
            viewHolder.setSubtitle(data.subtitle)
        } else {
            viewHolder.clearSubtitle()
        }

        // An empty formatted count hides the count view rather than showing zero.
        formatCount(data.childCount).run {
            if (this.isNotEmpty()) {
                viewHolder.setCount(this)
            } else {
                viewHolder.hideCount()
            }
        }

        when {
            // No-results is checked before parent, so a no-results parent row shows as selected,
            // and any other row shows as unselected.
            data.isNoResults -> viewHolder.showSelected()
            data.isParent -> viewHolder.hideSelected()
            else -> viewHolder.showUnselected()
        }

        if (data.isChecked) {
            viewHolder.showHighlight()
        } else {
            viewHolder.hideHighlight()
        }
    }

    /**
     * Formats with the default locale, e.g. "1234" gives "1,234" in an English locale;
     * non-numeric, zero or negative input gives "".
     */
    private fun formatCount(str: String): String {
        val count = str.toLongOrNull()
        return if ((count != null) && (count > 0)) {
            NumberFormat.getInstance().format(count)
        } else {
            ""
        }
    }
}
