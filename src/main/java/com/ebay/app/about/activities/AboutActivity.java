/*
 * Hosts the about screen inside the navigation-drawer shell. It supplies an AboutFragment as the
 * first content and the localized "About" title, and reports that it is not a top-level screen.
 */
package com.ebay.app.about.activities;

import android.content.Intent;

import com.ebay.app.R;
import com.ebay.app.about.screens.AboutFragment;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.fragments.BaseFragment;

public class AboutActivity extends NavigationDrawerActivity {
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public BaseFragment getInitialFragment() {
        return new AboutFragment();
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.About);
    }

    @Override
    protected boolean atTopLevelScreen() {
        return false;
    }
}
