/*
 * Hosts the saved-search list screen, whose content is a SavedSearchListFragment returned as the
 * initial fragment. Each resume clears the pending saved-search notification and the stored alert
 * bodies, and the screen closes itself when no user is logged in.
 */
package com.ebay.app.search.savedSearch.activities;

import android.os.Bundle;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.search.savedSearch.fragments.SavedSearchListFragment;
import com.ebay.app.search.savedSearch.push.handler.SavedSearchNotificationStore;
import com.ebay.app.userAccount.UserAccountManager;

/**
 * Controls the activity where a container is present for the {@link SavedSearchListFragment}.
 */
public class SavedSearchActivity extends NavigationDrawerActivity {

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the login check, so the notification and the alert count are reset even when
        // the screen then finishes.
        new SavedSearchNotificationStore().clearSavedSearches();
        final UserAccountManager userManager = UserAccountManager.getInstance();
        if (!userManager.isLoggedIn()) {
            finish();
        }
    }

    @Override
    public BaseFragment getInitialFragment() {
        final Bundle args = getArguments();
        // Tracks only when fromAlert is present and true, because a missing key defaults to false.
        if (args != null && args.getBoolean("fromAlert", false)) {
            trackPushOpen();
        }
        return new SavedSearchListFragment();
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.SavedSearch);
    }

    private void trackPushOpen() {
        new AnalyticsBuilder().setPageName("HomeSaved")
                .trackSecondaryAction("PushNotificationOpen");
    }

}
