/*
 * Keeps a quick-filter row's clear button and placeholder in step with its text. bind records
 * whether the row is multi-select and then applies the text. textChanged toggles the clear button
 * and reports whether the text differs from the last one seen. Both go through updateText, which
 * stores currentText, so the multi-select flag set by bind governs every later textChanged.
 */
package com.ebay.app.search.refine.adapters.viewHolders.rowPresenters

import com.ebay.app.search.refine.models.RefineDrawerQuickFilterRow

class QuickFilterRowPresenter(private var viewHolder: QuickFilterView) {
    interface QuickFilterView {
        fun showClearButton()
        fun hideClearButton()
        fun showPlaceholder()
        fun hidePlaceholder()
    }

    private var isMultiSelect: Boolean = false
    private var currentText: String = ""

    /**
     * The text has changed, so update the view
     *
     * @param text Text to change to
     * @return true if new value is different to the old value
     */
    fun textChanged(text: String): Boolean {
        // Compared before updateText overwrites currentText, so repeating the same text returns
        // false.
        val newValue = currentText != text

        if (text.isEmpty()) {
            viewHolder.hideClearButton()
        } else {
            viewHolder.showClearButton()
        }
        updateText(text)

        return newValue
    }

    fun bind(text: String, data: RefineDrawerQuickFilterRow) {
        isMultiSelect = data.isShowExtraButton
        updateText(text)
    }

    private fun updateText(text: String) {
        // The placeholder only appears for an empty multi-select row and is hidden in every other
        // case.
        if (isMultiSelect) {
            if (text.isEmpty()) {
                viewHolder.showPlaceholder()
            } else {
                viewHolder.hidePlaceholder()
            }
        } else {
            viewHolder.hidePlaceholder()
        }
        currentText = text
    }
}
