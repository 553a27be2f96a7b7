/*
 * Home-screen card that lists favorites from the WatchlistCache singleton. It supplies a title, a
 * view-all label, a tracking name and the list and detail activities to open. The list view is
 * built lazily and kept in the inherited config field. createController, newAdapter and
 * createRecyclerAdapter all go through getOrCreateConfig, so they share one HomeAdListView and the
 * adapter it holds.
 */
package com.ebay.app.home.models

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.ebay.app.R
import com.ebay.app.favorites.activities.FavoritesActivity
import com.ebay.app.favorites.activities.FavoritesAdDetailsActivity
import com.ebay.app.favorites.cache.WatchlistCache
import com.ebay.app.home.adapters.MaxAdsAdapter
import com.ebay.app.home.layouts.HomeAdListView
import com.ebay.app.home.layouts.HomeLayout

class FavoritesWidget : AdsFeedWidget() {
    override fun createController(context: Context): HomeLayout<*> {
        return getOrCreateConfig(context)
    }

    override fun getWidgetType(): WidgetType {
        return WidgetType.FAVORITES_CARD
    }

    public override fun getFavoritesRepository(): WatchlistCache {
        return WatchlistCache.getInstance()
    }

    override fun getTitle(context: Context): String {
        return context.getResources().getString(R.string.Favorites)
    }

    override fun getViewAllText(context: Context): String {
        return context.getResources().getString(R.string.ViewAllFavorites)
    }

    override fun getOrCreateConfig(context: Context): HomeAdListView {
        // The view is created only on first use and reused after that, so the controller and the
        // adapter stay tied to the same instance.
        if (config == null) {
            config = HomeAdListView(context)
        }
        return config as HomeAdListView
    }

    override fun newAdapter(context: Context): MaxAdsAdapter {
        // The view either builds an adapter for this widget or returns the one it already holds,
        // and the cast requires that adapter to be a MaxAdsAdapter.
        return getOrCreateConfig(context).getOrCreateAdapter(this) as MaxAdsAdapter
    }

    override fun getTrackingName(): String {
        return "FavoritesCard"
    }

    override fun getListActivityClass(): Class<*> {
        return FavoritesActivity::class.java
    }

    override fun getDetailsActivityClass(): Class<*> {
        return FavoritesAdDetailsActivity::class.java
    }

    override fun createRecyclerAdapter(context: Context): RecyclerView.Adapter<*> {
        return newAdapter(context)
    }
}
