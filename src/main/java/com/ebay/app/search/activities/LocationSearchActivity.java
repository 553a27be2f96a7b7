package com.ebay.app.search.activities;

import android.view.MenuItem;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.search.results.LocationSearchFragment;

/**
 * This Activity is launched when user wants to change the search location
 * It is launched with full screen map to the user
 */
public class LocationSearchActivity extends NavigationDrawerActivity {
    /**
     * Kept so onBackPressed can query search focus; it stays null until getInitialFragment runs.
     */
    LocationSearchFragment searchFragment;
    @Override
    protected BaseFragment getInitialFragment() {
        searchFragment = new LocationSearchFragment();
        searchFragment.setArguments(getArguments());
        return searchFragment;
    }

    @Override
    protected String getActivityTitle() {
        return getResources().getString(R.string.SetLocationFullscreenMapTitle);
    }

    @Override
    protected boolean atTopLevelScreen() {
        return false;
    }

    @Override
    public void updateDrawerIndicator() {
        // Location search is not a top level screen
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Prevent navigating home if we came from a deep link.
                if (!getIntent().hasExtra("com.ebay.app.DeepLink")) {
                    onBackPressed();
                    return true;
                }
            // The home case falls through to here when the deep-link extra is present, so the base
            // class handles home then.
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only clears search focus; a later press calls finish() and not
        // super.onBackPressed().
        if (searchFragment!=null && searchFragment.hasSearchFocus()){
            searchFragment.clearSearchFocus();
        }
        else {
            finish();
        }
    }
}
