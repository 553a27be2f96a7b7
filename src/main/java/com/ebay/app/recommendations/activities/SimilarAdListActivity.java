package com.ebay.app.recommendations.activities;

import com.ebay.app.R;
import com.ebay.app.recommendations.fragments.BaseRecommendedAdListFragment;
import com.ebay.app.recommendations.fragments.SimilarAdListFragment;

/**
 * Shows all the ads similar to the ad whose id is given in the "ID" argument.
 */
public class SimilarAdListActivity extends BaseRecommendedAdListActivity {

    @Override
    protected BaseRecommendedAdListFragment getRecommendedAdListFragment() {
        return new SimilarAdListFragment();
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.SimilarAdsStripeTitle);
    }
}
