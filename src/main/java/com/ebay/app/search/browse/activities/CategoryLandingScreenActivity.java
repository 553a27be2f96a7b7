/*
 * Shows a landing page for the category id in the argument bundle, built on the refine-search
 * screen but with no chips, no search event bus and no options menu. Keyword searches are scoped
 * to that category and kept in searchParameters. A search-button event or a widget launch event
 * opens BrowseAdListActivity with those parameters under request code 1. When that activity
 * returns, the keyword is reset to empty and the category search is applied again, refreshing the
 * right drawer.
 */
package com.ebay.app.search.browse.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.search.activities.RefineSearchActivity;
import com.ebay.app.search.browse.events.SearchButtonEvent;
import com.ebay.app.search.browse.events.SearchLaunchEvent;
import com.ebay.app.search.browse.fragments.BrowseSearchFragment;
import com.ebay.app.search.browse.fragments.CategoryLandingFragment;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.app.search.results.RefineDrawerFragment;

import org.greenrobot.eventbus.Subscribe;

public class CategoryLandingScreenActivity extends RefineSearchActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Despite its name, this only records a landing-page view, once on each resume.
        getDrawerOpenSourceName();
    }


    @Override
    public BaseFragment getInitialFragment() {
        CategoryLandingFragment fragment = new CategoryLandingFragment();
        // Passes the activity's own arguments, so the fragment reads the same categoryId.
        fragment.setArguments(getArguments());
        return fragment;
    }

    @Override
    protected String getActivityTitle() {
        Bundle bundle = getArguments();
        String name = "";
        // With no argument bundle the title is an empty string.
        if (bundle != null) {
            String categoryId = bundle.getString("categoryId");
            Category category = CategoryManager.getInstance().getCategory(categoryId);
            name = category.getName();
        }
        return name;
    }


    @Override
    protected SearchParameters createSearchParametersForKeyword(String keyword) {
        SearchParameters parameters = super.createSearchParametersForKeyword(keyword);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Copies the keyword parameters and overrides only the category id.
            SearchParametersFactory.Builder builder = new SearchParametersFactory.Builder(parameters);
            parameters = builder
                    .setCategoryId(bundle.getString("categoryId"))
                    .build();
        }
        // Stored as a side effect: onSearchButtonClicked and onActivityResult read this field, so
        // it holds the latest keyword search.
        searchParameters = parameters;
        return parameters;
    }

    @Override
    protected RefineDrawerFragment createRightDrawerFragment() {
        return new BrowseSearchFragment();
    }

    @Override
    protected boolean atTopLevelScreen() {
        return false;
    }

    @Override
    public void onSearchParametersChanged(SearchParameters searchParameters) {
        // Replaces the inherited handling with a drawer refresh followed by applySearch.
        refreshRightDrawer(searchParameters);
        applySearch(searchParameters, false, false);
    }

    @Override
    protected boolean usesSearchChips() {
        return false;
    }


    @Override
    protected boolean usesSearchEventBus() {
        return false;
    }

    @Override
    protected int getChipsToolbarHeight() {
        return 0;
    }

    @Override
    protected int getActivityLayoutResId() {
        return R.layout.category_landing_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false here and in onPrepareOptionsMenu means no options menu is shown.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Subscribe
    public void onSearchButtonClicked(SearchButtonEvent event) {
        // Posting to the root view defers the launch to a later main-thread pass, so
        // searchParameters is read after the current event handling finishes.
        getRootView().post(new Runnable() {
            @Override
            public void run() {
                withParentLocationIds(searchParameters);
            }
        });
    }

    @Subscribe
    public void onSrpLaunchRequestedFromWidget(SearchLaunchEvent searchLaunchEvent) {
        // Events without parameters are ignored.
        if (searchLaunchEvent.getParameters() != null) {
            withParentLocationIds(searchLaunchEvent.getParameters());
        }
    }


    /**
     * Despite its name, this only wraps the parameters under "search-parameters" in an "args"
     * bundle and starts BrowseAdListActivity with request code 1.
     */
    public void withParentLocationIds(SearchParameters parameters) {
        Bundle args = new Bundle();
        args.putParcelable("search-parameters", parameters);
        Intent intent = new Intent(CategoryLandingScreenActivity.this, BrowseAdListActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one withParentLocationIds uses; the reset runs whatever the
        // resultCode.
        if (requestCode == 1) {
            // Reset the keyword and apply the search again
            createSearchParametersForKeyword("");
            // createSearchParametersForKeyword stores its result in searchParameters, which is why
            // its return value is not needed here.
            onSearchParametersChanged(searchParameters);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public String getCategoryId() {
        // Null when there is no argument bundle or it lacks categoryId.
        String categoryID = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryID = bundle.getString("categoryId");
        }
        return categoryID;
    }

    protected void getDrawerOpenSourceName() {
        new AnalyticsBuilder()
                .track("CategoryLandingPage");
    }
}
