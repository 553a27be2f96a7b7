/*
 * Supplies the favorites-specific card presenter for ad rows: createAdBinder ignores the ad it
 * receives and returns a new FavoritesItemHolder bound to this holder each time.
 */
package com.ebay.app.favorites.adapters.holders;

import android.view.View;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.cards.AdCardPresenter;
import com.ebay.app.common.adapters.cards.AdViewHolder;
import com.ebay.app.common.models.ad.Ad;

public class FavoritesAdHolder<T extends AdListRecyclerViewAdapter> extends AdViewHolder<T> {
    public FavoritesAdHolder(View v, T adapter, BaseRecyclerViewAdapter.ItemInteractionListener clickListener) {
        super(v, adapter, clickListener);
    }

    @Override
    public AdCardPresenter createAdBinder(Ad ad) {
        return new FavoritesItemHolder(this);
    }
}
