/*
 * Home card of ads from the last browsed category, whose id is read through StateUtils when the
 * card is built and again on each subscribe. When that id changes, the cached parameters and
 * controller are cleared and the card goes back to LOADING. When there is no id, the card reports
 * SKIP, builds no adapter, and skips the parent's subscribe and unsubscribe.
 */
package com.ebay.app.home.models;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.home.adapters.MaxAdsAdapter;
import com.ebay.core.logging.StringUtils;

/**
 * Recent Category Card
 */
public class RecentCategoryCardWidget extends CategoryCard {

    @Override
    public RecyclerView.Adapter createRecyclerAdapter(Context context) {
        return newAdapter(context);
    }

    public RecentCategoryCardWidget() {
        // The card starts with the current browse category id, which may be null.
        super(new StateUtils().getBrowseCategoryId());
    }

    @Override
    protected void subscribeAds() {
        String browseCategoryId = new StateUtils().getBrowseCategoryId();

        // The ids are compared ignoring case, so "abc" and "ABC" count as the same and the cache
        // is kept. Any other difference resets the parameters and controller so they are rebuilt
        // for the new category.
        if (!StringUtils.equalsIgnoreCase(categoryId, browseCategoryId)) {
            categoryId = browseCategoryId;
            searchParameters = null;
            adapter = null;
            updateState(State.LOADING);
        }

        if (categoryId != null) {
            super.subscribeAds();
        } else {
            updateState(State.SKIP);
        }
    }

    @Override
    protected void unsubscribeAds() {
        // This mirrors subscribeAds: with no category the parent subscribe was skipped, so the
        // parent unsubscribe is skipped too.
        if (categoryId != null) {
            super.unsubscribeAds();
        }
    }

    @Override
    public State getState() {
        return categoryId == null ? State.SKIP : super.getState();
    }

    @Override
    public MaxAdsAdapter newAdapter(Context context) {
        return (categoryId != null) ? super.newAdapter(context) : null;
    }

    @Override
    public String getTitle(Context context) {
        return String.format(
                context.getResources().getString(R.string.gg_recent_category_card_header),
                getCategoryName());
    }

    @Override
    public String getViewAllText(Context context) {
        return context.getResources().getString(R.string.gg_recent_category_card_view_all);
    }

    @Override
    public String getTrackingName() {
        return "RecentCategoryCard";
    }
}
