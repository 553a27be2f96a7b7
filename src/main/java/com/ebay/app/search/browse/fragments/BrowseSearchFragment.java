package com.ebay.app.search.browse.fragments;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.search.browse.activities.CategoryLandingScreenActivity;
import com.ebay.app.search.browse.events.SearchButtonEvent;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.app.search.refine.events.RefineDrawerEmptyEvent;
import com.ebay.app.search.results.RefineDrawerFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Refine drawer that defers the search. onDoneClicked only marks it as pending, and
 * SearchButtonEvent is posted once a RefineDrawerEmptyEvent arrives.
 */
public class BrowseSearchFragment extends RefineDrawerFragment {
    private boolean pendingSearch = false;

    @Override
    protected void onDoneClicked() {
        super.onDoneClicked();

        pendingSearch = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadyToSearchEvent(RefineDrawerEmptyEvent event) {
        publishPendingSearch();
    }

    private void publishPendingSearch() {
        if (pendingSearch) {
            // The flag is cleared before posting, so a repeated RefineDrawerEmptyEvent does not
            // post a second search.
            pendingSearch = false;
            EventBus.getDefault().post(new SearchButtonEvent());
        }
    }

    @Override
    protected SearchParameters createDefaultParameters() {
        String categoryId;
        NavigationDrawerActivity drawerActivity = getDrawerActivity();
        // In a CategoryLandingScreenActivity the category comes from that activity's
        // getCategoryId(); elsewhere it comes from the current searchParameters. The defaults
        // carry only the category.
        if (drawerActivity != null && drawerActivity instanceof CategoryLandingScreenActivity) {
            categoryId= ((CategoryLandingScreenActivity)drawerActivity).getCategoryId();
        }
        else {
            categoryId = searchParameters.getCategoryId();
        }

        SearchParametersFactory.Builder builder = new SearchParametersFactory.Builder()
                .setCategoryId(categoryId);

        return builder.build();
    }

    @Override
    protected int getApplyLabel() {
        return R.string.Search;
    }

    @Override
    protected int getRefineTitle() {
        return R.string.Search;
    }

}
