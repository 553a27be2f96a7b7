/*
 * Gives CardWithRecyclerViewHolder the view ids of the gallery card's inner RecyclerView and its
 * view-all control.
 */
package com.ebay.app.home.adapters.viewHolders

import android.view.View
import com.ebay.app.R

class GalleryWidgetHolder(view: View) : CardWithRecyclerViewHolder(view) {

  override fun getRecyclerViewId(): Int {
    return R.id.homeFeedGalleryRecyclerView
  }

  override fun getViewAllId(): Int {
    return R.id.homeFeedGalleryViewAll
  }
}
