/*
 * Shows an address location on a LocationMapFragment, which receives this activity's own arguments
 * unchanged. The title comes from the "title" argument and falls back to the Location string. The
 * screen is not top level, so the up button acts as back unless the activity was opened from a
 * deep link.
 */
package com.ebay.app.search.activities;

import android.view.MenuItem;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.search.results.LocationMapFragment;

/**
 * This Activity shows the location of an address
 */
public class ViewAddressLocationActivity extends NavigationDrawerActivity {
    LocationMapFragment addressFragment;
    @Override
    protected BaseFragment getInitialFragment() {
        addressFragment = new LocationMapFragment();
        addressFragment.setArguments(getArguments());
        return addressFragment;
    }

    @Override
    protected String getActivityTitle() {
        // Falls back to the Location string only when the "title" key is absent from the
        // arguments.
        return  getArguments().getString("title", getString(R.string.Location));
    }

    @Override
    protected boolean atTopLevelScreen() {
        return false;
    }

    @Override
    public void updateDrawerIndicator() {
        // address map is not a top level screen
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // When the deep-link extra is present, control falls through to default and the
            // superclass handles the home press.
            case android.R.id.home:
                // Prevent navigating home if we came from a deep link.
                if (!getIntent().hasExtra("com.ebay.app.DeepLink")) {
                    onBackPressed();
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
