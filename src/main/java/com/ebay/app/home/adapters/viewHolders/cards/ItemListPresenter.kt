/*
 * Decides whether a recent-search widget card shows its items or an empty state, driving a passive
 * ItemListView. When items exist, it pushes the items, title and card to the view in that order,
 * then tracks the widget's shown event as a secondary action.
 */
package com.ebay.app.home.adapters.viewHolders.cards

import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.home.models.RecentSearchWidget
import com.ebay.app.home.models.RecentSearchWidget.RecentSearchItem

class ItemListPresenter(private val view: ItemListView) {

    fun bind(widget: RecentSearchWidget?) {
        if (hasItems(widget)) {
            widget?.render()
        } else {
            view.showEmptyState()
        }
    }

    private fun RecentSearchWidget.render() {
        view.showItems(getItems())
        view.showTitle(titleRes)
        view.showCard()
        trackEvent(shownEventName)
    }

    private fun trackEvent(actionName: String) {
        AnalyticsBuilder().trackSecondaryAction(actionName)
    }

    /**
     * A null widget and a widget with an empty item list both lead to the empty state.
     */
    private fun hasItems(widget: RecentSearchWidget?) =
            widget != null && widget.getItems().isNotEmpty()

    interface ItemListView {
        fun showItems(items: List<RecentSearchItem>)
        fun showTitle(titleRes: Int)
        fun showCard()
        fun showEmptyState()
    }
}
