package com.ebay.app.search.refine.adapters.viewHolders

import android.view.View

/**
 * Spacer rows add nothing, so binding and recycling come entirely from RefineViewHolder.
 */
class SpacerViewHolder(itemView: View) : RefineViewHolder(itemView)
