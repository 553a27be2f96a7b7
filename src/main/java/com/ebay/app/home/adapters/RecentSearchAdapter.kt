/*
 * Shows a fixed list of recent search items in a RecyclerView, one row per item.
 * onCreateViewHolder inflates the recent search row layout into a new holder. onBindViewHolder
 * then hands the item at that row's position to the holder's bind.
 */
package com.ebay.app.home.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ebay.app.R
import com.ebay.app.home.adapters.viewHolders.RecentSearchHomeScreenItemWidgetHolder
import com.ebay.app.home.models.RecentSearchWidget.RecentSearchItem

class RecentSearchAdapter constructor(private val context: Context,
                                      private val items: List<RecentSearchItem>)
  : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = createHolder(parent, viewType)

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // The cast holds because createHolder makes every holder here. It ignores viewType, so all
    // rows share one holder type.
    bindHolder(holder as RecentSearchHomeScreenItemWidgetHolder, position)
  }
  fun createHolder(parent: ViewGroup, viewType: Int): RecentSearchHomeScreenItemWidgetHolder {
    // Passing false to inflate leaves it to the RecyclerView to attach the row view.
    val view = LayoutInflater
        .from(context)
        .inflate(R.layout.home_feed_recent_search_item, parent,false)

    return RecentSearchHomeScreenItemWidgetHolder(view)
  }

  override fun getItemCount(): Int {
    return items.size
  }

  fun bindHolder(holder: RecentSearchHomeScreenItemWidgetHolder, position: Int) {
    holder.bind(items.get(position))
  }
}
