/*
 * Row holder that adds nothing to RefineViewHolder's behaviour.
 */
package com.ebay.app.search.refine.adapters.viewHolders

import android.view.View

class PlaceholderViewHolder(itemView: View) : RefineViewHolder(itemView)
