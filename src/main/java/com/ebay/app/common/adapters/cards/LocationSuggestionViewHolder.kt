/*
 * Holds one location suggestion row and fills its single TextView with the text built by
 * LocationHelper.formatSuggestion.
 */
package com.ebay.app.common.adapters.cards

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ebay.app.R
import com.ebay.app.common.location.LocationHelper
import com.ebay.app.common.location.models.LocationSuggestion

class LocationSuggestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Looked up once per holder, so later binds of a recycled row reuse the view instead of
     * searching again.
     */
    private val suggestionText: TextView = view.findViewById(R.id.location_suggestion_item_text)

    fun bind(locationSuggestion: LocationSuggestion) {
        suggestionText.text = LocationHelper.formatSuggestion(locationSuggestion)
    }
}
