/*
 * Displays recent searches as a horizontal list inside a home feed card. Each bind hands the
 * widget to ItemListPresenter. The presenter then calls back into showTitle, showItems, showCard
 * or showEmptyState.
 */
package com.ebay.app.home.adapters.viewHolders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ebay.app.R
import com.ebay.app.common.adapters.animators.ChangeAnimationDispatcher
import com.ebay.app.home.adapters.RecentSearchAdapter
import com.ebay.app.home.adapters.viewHolders.cards.ItemListPresenter
import com.ebay.app.home.models.RecentSearchWidget

/**
 * ItemListPresenter decides the title, the items and whether the card shows. This holder only
 * renders what it is told.
 */
class RecentSearchViewHolder(view: View) : WidgetViewHolder<RecentSearchWidget>(view), ItemListPresenter.ItemListView {
    private val recentSearchList: RecyclerView = view.findViewById(R.id.home_feed_recent_search_recycler_view)
    private val titleText: TextView = view.findViewById(R.id.home_feed_recent_search_title)
    /**
     * The presenter is built with this holder as its view, and bind passes each widget straight to
     * it.
     */
    private val searchAdapter = ItemListPresenter(this)

    init {
        // Horizontal layout, not reversed, so items run left to right.
        recentSearchList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recentSearchList.itemAnimator = ChangeAnimationDispatcher()
        recentSearchList.overScrollMode = View.OVER_SCROLL_NEVER
        // Nested scrolling is turned off for the inner list so that it does not take part in
        // nested scrolling with the enclosing feed.
        recentSearchList.isNestedScrollingEnabled = false
    }

    override fun bind(widget: RecentSearchWidget?) {
        searchAdapter.bind(widget)
    }

    override fun showTitle(titleRes: Int) {
        titleText.setText(titleRes)
    }

    override fun showItems(items: List<RecentSearchWidget.RecentSearchItem>) {
        // A new adapter replaces the old one on every call rather than updating it in place.
        recentSearchList.adapter = RecentSearchAdapter(context, items)
    }

    override fun showCard() {
        // This is needed because a recycled holder may still be GONE from an earlier
        // showEmptyState.
        itemView.visibility = View.VISIBLE
    }

    override fun showEmptyState() {
        // GONE removes the whole card from layout, and showCard makes it visible again.
        itemView.visibility = View.GONE
    }
}
