/*
 * Home section listing saved searches in a vertical list through a LimitedSavedSearchAdapter given
 * 3 as its limit, with divider lines and change animations. The adapter, animator and decoration
 * are made on first request and reused until destroy drops them, after which the next request
 * builds new ones.
 */
package com.ebay.app.home.layouts;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.animators.ChangeAnimationDispatcher;
import com.ebay.app.common.adapters.decorations.DrawableItemDecoration;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.search.adapters.SearchListRecyclerViewAdapter;
import com.ebay.app.search.savedSearch.adapters.LimitedSavedSearchAdapter;
import com.ebay.app.search.savedSearch.models.SavedSearch;

public class SavedSearchHomeLayout extends HomeLayout {


    private SearchListRecyclerViewAdapter<SavedSearch> savedSearchAdapter;

    private RecyclerView.ItemAnimator itemAnimator;
    private RecyclerView.ItemDecoration itemDecoration;

    @Override
    public BaseRecyclerViewAdapter getAdapter(BaseRecyclerViewAdapter.ItemInteractionListener actionListener) {
        // Only the listener given on the first call is used; later calls return the cached
        // adapter.
        return createSavedSearchAdapter(actionListener);
    }

    public SavedSearchHomeLayout(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ItemAnimator getItemAnimator() {
        if(itemAnimator == null) {
            itemAnimator = new ChangeAnimationDispatcher();
        }
        return itemAnimator;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // A new manager on each call, since a layout manager can belong to only one RecyclerView.
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        if(itemDecoration == null) {
            if(getContext()!=null) {
                // With a live context, the divider is the light-background drawable at 1dp
                // converted to pixels. If the context is gone, a blank ColorDrawable with size 0
                // is used instead, and that fallback stays cached until destroy.
                itemDecoration = new DrawableItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider_light_background), ViewUtils.dpToPx(getContext(), 1));
            } else {
                itemDecoration = new DrawableItemDecoration(new ColorDrawable(), 0);
            }
        }
        return itemDecoration;
    }

    @Override
    public void destroy(){
        super.destroy();
        savedSearchAdapter = null;
        itemAnimator = null;
        itemDecoration = null;
    }

    public LimitedSavedSearchAdapter createSavedSearchAdapter(BaseRecyclerViewAdapter.ItemInteractionListener actionListener) {
        if(savedSearchAdapter == null) {
            savedSearchAdapter = new LimitedSavedSearchAdapter(getContext(),
                    actionListener,
                    3);
        }
        // The field is typed as the base adapter but is only ever assigned a
        // LimitedSavedSearchAdapter, so the cast holds.
        return (LimitedSavedSearchAdapter) savedSearchAdapter;
    }

    @Override
    public int [] getPadding(){
        // No padding on any side, replacing the base 8dp entries.
        return new int[]{0,0,0,0};
    }
}
