/*
 * Shows a browse-mode ad list on top of the shared search list screen, with a pinned app bar and a
 * title fragment as its first fragment. Outside search mode the search bar either hides or only
 * logs a new-search tap, and the clear-search menu item is hidden. Pause, back in search mode,
 * completion, focus gain and keyboard dismissal all end in invalidateOptionsMenu, so
 * onPrepareOptionsMenu runs again against the current mIsSearchMode.
 */
package com.ebay.app.search.browse.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.search.activities.SearchAdListActivity;
import com.ebay.app.search.browse.fragments.ActionBarTitleFragment;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.savedSearch.events.SavedSearchChangedEvent;
import com.ebay.app.search.views.SearchEditText;
import com.google.android.material.appbar.AppBarLayout;

import org.greenrobot.eventbus.EventBus;

public class BrowseAdListActivity extends SearchAdListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removed before super.onCreate runs, so any sticky SavedSearchChangedEvent posted earlier
        // is already gone when the inherited setup happens.
        EventBus.getDefault().removeStickyEvent(SavedSearchChangedEvent.class);
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate so the inherited layout, including mAppBarLayoutContent,
        // already exists.
        disableAppBarScrolling();
    }

    /**
     * Makes the AppBarLayout rigid (does not scroll with the content)
     */
    private void disableAppBarScrolling() {
        // The cast requires the content view's parent to be an AppBarLayout; any other parent
        // throws ClassCastException.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mAppBarLayoutContent.getLayoutParams();
        // A flag value of 0 clears every scroll behaviour, so the bar stays fixed while the list
        // scrolls.
        params.setScrollFlags(0);
    }

    @Override
    public BaseFragment getInitialFragment() {
        ActionBarTitleFragment fragment = new ActionBarTitleFragment();
        fragment.setArguments(buildFragmentArguments());
        return fragment;
    }

    @Override
    protected void setupSearchEditText(SearchEditText searchEditText) {
        super.setupSearchEditText(searchEditText);

        // A hidden bar is also disabled so it cannot take focus, and the focus listener is
        // attached only when the bar is visible.
        if (shouldHideSearchBar()) {
            searchEditText.setEnabled(false);
            searchEditText.setVisibility(View.GONE);
        } else {
            searchEditText.setEnabled(true);
            searchEditText.setVisibility(View.VISIBLE);
            searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Only gaining focus matters; losing focus is ignored.
                    if (hasFocus == false) {
                        return;
                    }

                    if (!mIsSearchMode) {
                        // User clicked the search bar and wanted to start a new keyword search.
                        new AnalyticsBuilder()
                                .useDefaultPageName()
                                .trackSecondaryAction("SearchNewSearchClicked");
                    }
                    // Called on every focus gain, in or out of search mode; the override below
                    // also refreshes the menu.
                    hideKeyboardIfNotSearchField();
                }
            });
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);

        // Outside search mode the clear search item is not offered.
        if (!mIsSearchMode) {
            MenuItem clearSearch = menu.findItem(R.id.clear_search);
            if (clearSearch != null) {
                clearSearch.setVisible(false);
                clearSearch.setEnabled(false);
            }
        }
        return result;
    }

    @Override
    public void onPause() {
        // onComplete runs before super.onPause, so the menu is invalidated while the activity is
        // still in the foreground.
        onComplete();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // In search mode back only calls onComplete and keeps the activity open.
        if (!mIsSearchMode) {
            super.onBackPressed();
        } else {
            onComplete();
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
        // The refresh lets onPrepareOptionsMenu re-check mIsSearchMode and hide clear search
        // again.
        invalidateOptionsMenu();
    }

    @Override
    protected void hideKeyboardIfNotSearchField() {
        super.hideKeyboardIfNotSearchField();
        invalidateOptionsMenu();
    }

    @Override
    public void onSoftKeyboardHidden() {
        super.onSoftKeyboardHidden();
        invalidateOptionsMenu();
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Browse);
    }

    @Override
    public void onSearchParametersChanged(SearchParameters searchParameters) {
        super.onSearchParametersChanged(searchParameters);
        if (!mIsSearchMode) {
            // Flushes pending fragment transactions immediately rather than leaving them for a
            // later main-thread pass.
            getSupportFragmentManager().executePendingTransactions();
        }
    }
}
