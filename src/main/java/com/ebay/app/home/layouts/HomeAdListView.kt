/*
 * Home screen layout that shows the feed as a single-column vertical list of ad cards. The adapter
 * and item animator are created lazily and cached. Repeated calls return the same instances until
 * destroy clears them. The adapter keeps the listener from the first getOrCreateAdapter call, and
 * later listeners are ignored while it exists.
 */
package com.ebay.app.home.layouts

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter
import com.ebay.app.common.adapters.animators.ChangeAnimationDispatcher
import com.ebay.app.favorites.adapters.holders.FavoritesAdHolder
import com.ebay.app.favorites.cache.WatchlistCache
import com.ebay.app.home.adapters.HomeFeedAdapter

class HomeAdListView(context: Context) : HomeLayout<FavoritesAdHolder<*>>(context) {
    private var itemAnimator: RecyclerView.ItemAnimator? = null
    private var adapter: HomeFeedAdapter? = null

    override fun getLayoutManager(): RecyclerView.LayoutManager? {
        // A new layout manager is built on every call, unlike the cached adapter and animator.
        return GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false)
    }

    override fun getAdapter(listener: BaseRecyclerViewAdapter.ItemInteractionListener): BaseRecyclerViewAdapter<*, *>? {
        return getOrCreateAdapter(listener)
    }

    override fun getItemAnimator(): RecyclerView.ItemAnimator? {
        if (itemAnimator == null) {
            itemAnimator = ChangeAnimationDispatcher()
        }
        return itemAnimator
    }

    override fun destroy() {
        super.destroy()
        // Dropping both references after super.destroy lets the next getAdapter or getItemAnimator
        // call build fresh instances.
        adapter = null
        itemAnimator = null
    }

    fun getOrCreateAdapter(listener: BaseRecyclerViewAdapter.ItemInteractionListener): HomeFeedAdapter? {
        if (adapter == null) {
            adapter = HomeFeedAdapter(
                context,
                listener,
                WatchlistCache.getInstance(),
                AdListRecyclerViewAdapter.DisplayType.HOME_SCREEN_LIST_IN_CARD,
                3,
                spanSizeLookUp
            )
        }
        return adapter
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration? {
        // Returning null adds no item decoration to this list.
        return null
    }
}
