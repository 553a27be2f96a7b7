/*
 * Shows a LocationSuggestionList in a RecyclerView. Each row is inflated from the layout resource
 * given to the constructor and filled by LocationSuggestionViewHolder, and a tap on a row passes
 * that row's suggestion to the click handler. onCreateViewHolder and onBindViewHolder only
 * delegate to public methods, which can also be called directly.
 */
package com.ebay.app.common.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.ebay.app.common.adapters.cards.LocationSuggestionViewHolder
import com.ebay.app.common.location.models.LocationSuggestion
import com.ebay.app.common.location.models.LocationSuggestionList

class LocationSuggestionAdapter(
    private val items: LocationSuggestionList,
    @LayoutRes private val layoutRes: Int,
    private val clickHandler: (LocationSuggestion) -> Unit
) : RecyclerView.Adapter<LocationSuggestionViewHolder>() {

    override fun onBindViewHolder(holder: LocationSuggestionViewHolder, position: Int) =
        bindItemViewHolder(holder, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        createItemViewHolder(parent, viewType)

    /**
     * attachToRoot is false because RecyclerView adds the row view itself; viewType is ignored, so
     * every row uses the same layout.
     */
    fun createItemViewHolder(parent: ViewGroup, viewType: Int) =
        LayoutInflater.from(parent.context).inflate(layoutRes, parent, false).let { itemView ->
            LocationSuggestionViewHolder(itemView)
        }

    override fun getItemCount(): Int = items.size

    fun bindItemViewHolder(holder: LocationSuggestionViewHolder, position: Int) {
        holder.bind(items[position])
        // The listener keeps the position from bind time and reads items[position] only when the
        // tap happens.
        holder.itemView.setOnClickListener { clickHandler(items[position]) }
    }
}
