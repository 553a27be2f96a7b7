/*
 * Builds the home feed's ad grid on MaxAdsAdapter. Every constructor argument goes straight to the
 * parent, and the only change is which holder draws each classified ad card.
 */
package com.ebay.app.home.adapters

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter
import com.ebay.app.common.adapters.cards.AdViewHolder
import com.ebay.app.common.profile.AdRepository
import com.ebay.app.favorites.adapters.holders.FavoritesAdHolder

class HomeFeedAdapter(context: Context,
                      itemInteractionListener: BaseRecyclerViewAdapter.ItemInteractionListener,
                      repository: AdRepository,
                      requestedDisplayType: AdListRecyclerViewAdapter.DisplayType,
                      maxAds: Int,
                      spanSizeLookup:  GridLayoutManager.SpanSizeLookup) : MaxAdsAdapter(
        context, itemInteractionListener, repository, requestedDisplayType, maxAds, spanSizeLookup) {
  /**
   * Returns a FavoritesAdHolder for every classified ad view. The holder receives this adapter
   * along with the interaction listener passed in here.
   */
  override fun getClassifiedAdHolder(view: View, itemInteractionListener: BaseRecyclerViewAdapter.ItemInteractionListener): AdViewHolder<*> {
    return FavoritesAdHolder(view, this, itemInteractionListener)
  }
}
