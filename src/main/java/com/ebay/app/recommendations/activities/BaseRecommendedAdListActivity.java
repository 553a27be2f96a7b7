package com.ebay.app.recommendations.activities;

import android.os.Bundle;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.recommendations.fragments.BaseRecommendedAdListFragment;

/**
 * A straightforward activity which contains only a BaseRecommendedAdListFragment. Should be extended for each type of
 * BaseRecommendedAdListFragment one might want to access.
 */
public abstract class BaseRecommendedAdListActivity extends NavigationDrawerActivity {

    protected abstract BaseRecommendedAdListFragment getRecommendedAdListFragment();

    @Override
    public BaseFragment getInitialFragment() {
        // Called each time the initial fragment is built.
        BaseRecommendedAdListFragment recommendedAdListFragment = getRecommendedAdListFragment();

        // Forward this activity's arguments, such as "ID", to the fragment. When there are none,
        // the fragment's own arguments are left untouched.
        Bundle args = getArguments();
        if (args != null) {
            recommendedAdListFragment.setArguments(args);
        }

        return recommendedAdListFragment;
    }

    @Override
    protected int getActivityLayoutResId() {
        return R.layout.recommended_ad_list_activity;
    }

}
