package com.ebay.app.recommendations.config;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.PagedAdListAdapter;
import com.ebay.app.common.adapters.animators.ChangeAnimationDispatcher;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.home.layouts.HomeLayout;
import com.ebay.app.recommendations.adapters.SimilarAdsRecyclerViewAdapter;

/**
 * Layout settings for a similar-ads stripe. Subclasses choose the display type, the maximum ad
 * count and swipe support.
 */
public abstract class SimilarAdsConfig extends HomeLayout {
    /**
     * The ad repository that ads in a similar stripe will get their ads from
     */
    protected AdRepository mRepository;
    /**
     * Built on the first getAdapter call and reused after that.
     */
    private PagedAdListAdapter mAdapter;

    /**
     * The item animator, created on first request
     */
    private RecyclerView.ItemAnimator mItemAnimator;

    /**
     * Package-private, so only subclasses in this package can extend it.
     */
    SimilarAdsConfig(Context context, AdRepository adRepository) {
        super(context);
        mRepository = adRepository;
    }

    @Override
    public RecyclerView.ItemAnimator getItemAnimator() {
        // We don't need to instantiate this eagerly
        if (mItemAnimator == null) {
            mItemAnimator = new ChangeAnimationDispatcher();
        }
        return mItemAnimator;
    }

    @Override
    public PagedAdListAdapter getAdapter(BaseRecyclerViewAdapter.ItemInteractionListener itemInteractionListener) {
        // Only the listener from the first call is used. Listeners passed later are ignored
        // because the adapter is cached.
        if (mAdapter == null) {
            mAdapter = new SimilarAdsRecyclerViewAdapter(getContext(), itemInteractionListener, mRepository, getDisplayType(), getMaxAdsToDisplay(), getSpanSizeLookUp());
        }
        return mAdapter;
    }

    /**
     * Return whether this grid supports swiping view as well
     *
     * @return whether this grid supports swipe view
     */
    public abstract boolean supportsSwipe();

    /**
     * Get the max number of ads the grid should display
     *
     * @return number of ads the grid should display
     */
    public abstract int getMaxAdsToDisplay();

    /**
     * Return the display type the stripe should be
     *
     * @return the needed display type
     */
    protected abstract AdListRecyclerViewAdapter.DisplayType getDisplayType();
}
