package com.ebay.app.home.adapters.viewHolders.cards

import com.ebay.app.home.models.RecentSearchWidget.RecentSearchItem

/**
 * Renders a single recent-search item and remembers it so unbind can act on it.
 */
class ViewItemPresenter(private val view: ViewItemView) {
    private var currentItem: RecentSearchItem? = null

    fun bind(viewItem: RecentSearchItem) {
        currentItem = viewItem
        view.showTitle(viewItem.subtitle)
        view.showImage(viewItem.text)
    }

    /**
     * Acts only on the most recently bound item; before any bind this does nothing.
     */
    fun unbind() {
        currentItem?.performAction()
    }

    interface ViewItemView {
        fun showTitle(title: String?)
        fun showImage(url: String)
    }
}
