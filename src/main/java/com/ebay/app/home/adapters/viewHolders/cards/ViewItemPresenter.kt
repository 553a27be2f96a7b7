package com.ebay.app.home.adapters.viewHolders.cards

import com.ebay.app.home.models.RecentSearchWidget.RecentSearchItem

/**
 * Renders a single recent-search item and remembers it so onItemClicked can act on it.
 */
class ViewItemPresenter(private val view: ViewItemView) {
    private var currentItem: RecentSearchItem? = null

    fun bind(viewItem: RecentSearchItem) {
        currentItem = viewItem
        view.showImage(viewItem.subtitle)
        view.showTitle(viewItem.text)
    }

    /**
     * Acts only on the most recently bound item; before any bind this does nothing.
     */
    fun onItemClicked() {
        currentItem?.performAction()
    }

    interface ViewItemView {
        fun showImage(url: String?)
        fun showTitle(title: String)
    }
}
