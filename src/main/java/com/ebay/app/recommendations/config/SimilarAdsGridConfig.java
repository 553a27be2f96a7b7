/*
 * Layout config for similar ads as a two-column vertical grid. It shows at most four ads, each one
 * column wide, so a full result fills two rows of two. The layout manager and the item decoration
 * each get their span lookup from getSpanSizeLookUp.
 */
package com.ebay.app.recommendations.config;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.home.adapters.decorations.FourItemGridItemDecoration;
import com.ebay.app.home.layoutManagers.FourItemMaxGridSpanSizeLookup;

public class SimilarAdsGridConfig extends SimilarAdsConfig {

    public SimilarAdsGridConfig(Context context, AdRepository adRepository) {
        super(context, adRepository);
    }

    @Override
    protected AdListRecyclerViewAdapter.DisplayType getDisplayType() {
        return AdListRecyclerViewAdapter.DisplayType.HOME_SCREEN_IMAGE_IN_CARD;
    }

    @Override
    public boolean supportsSwipe() {
        return false;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // Two columns, vertical, not reversed. With every span at 1, the fourth ad lands in row
        // two, column two.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(getSpanSizeLookUp());
        return gridLayoutManager;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return new FourItemGridItemDecoration(getSpanSizeLookUp());
    }

    /**
     * A new lookup is built on each call, so the layout manager and the decoration hold separate
     * instances.
     */
    @Override
    public FourItemMaxGridSpanSizeLookup getSpanSizeLookUp() {
        // All spans in this grid are 1
        return new SimilarItemsGridSpanSizeLookup(FourItemMaxGridSpanSizeLookup.LargestItemPosition.BOTTOM, mRepository);
    }

    @Override
    public int getMaxAdsToDisplay() {
        return 4;
    }

    /**
     * See getSpanSizeLookUp. All spans in the similar ad view grid are the same size.
     */
    static class SimilarItemsGridSpanSizeLookup extends FourItemMaxGridSpanSizeLookup {

        public SimilarItemsGridSpanSizeLookup(LargestItemPosition largestItemPosition, AdRepository adRepository) {
            super(largestItemPosition, adRepository);
        }

        @Override
        public int getSpanSize(int position) {
            // Taking 1 of the grid's 2 columns puts two ads on each row, whatever the position.
            return 1;
        }
    }

}
