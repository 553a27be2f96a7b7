/*
 * Shows the results of one saved search in a SavedSearchResultsFragment that receives this
 * activity's arguments. Opening it from a push alert clears the stored alerts and records the
 * open. The search menu item launches a new search, and a sticky session-timeout event triggers an
 * Apptentive engagement.
 */
package com.ebay.app.search.savedSearch.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.apptentive.android.sdk.Apptentive;
import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.apptentive.ApptentiveEventState;
import com.ebay.app.common.apptentive.ApptentiveStateStore;
import com.ebay.app.common.apptentive.SessionTimeoutEvent;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.search.activities.RefineSearchActivity;
import com.ebay.app.search.activities.SearchActivity;
import com.ebay.app.search.savedSearch.fragments.SavedSearchResultsFragment;
import com.ebay.app.search.savedSearch.push.handler.SavedSearchNotificationStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SavedSearchAdListActivity extends RefineSearchActivity {

    @Override
    public BaseFragment getInitialFragment() {
        BaseFragment fragment = new SavedSearchResultsFragment();
        Bundle args = getArguments();
        if (args != null) {
            // Checks only that fromAlert exists, not its value, unlike the list screen, which
            // requires it to be true.
            if (args.containsKey("fromAlert")) {
                new SavedSearchNotificationStore().clearSavedSearches();
                trackSavedSearchOpen(args.getString("SavedSearchId"));
            }

            fragment.setArguments(args);
            return fragment;
        }

        // With no arguments there is no search to show, so the activity finishes, but the fragment
        // is still returned without arguments.
        finish();

        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateActionBarTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                new AnalyticsBuilder().useDefaultPageName()
                        .trackSecondaryAction("SearchNewSearchClicked");
                Intent intent = new Intent();
                intent.setClass(this, SearchActivity.class);
                intent.putExtra("ParentActivity", getClass().getName());
                startActivity(intent);
        }
        // There is a single case and no break, so the superclass handler runs for every item,
        // including search.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.SavedSearch);
    }

    private void trackSavedSearchOpen(String savedSearchId) {
        AnalyticsBuilder builder = new AnalyticsBuilder().setPageName("HomeSaved");
        // An empty or null id skips the AlertID label. For id 42 the label starts as AlertID=42;
        // and then SavedSearch is appended.
        if (!TextUtils.isEmpty(savedSearchId)) {
            builder.setLabel("AlertID=" + savedSearchId + ";");
        }
        builder.appendLabel("SavedSearch");
        builder.trackSecondaryAction("PushNotificationOpen");
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(SessionTimeoutEvent event) {
        // Removing the sticky event stops EventBus from delivering it again to later subscribers,
        // so each posted timeout triggers the engagement once.
        EventBus.getDefault().removeStickyEvent(event);
        ApptentiveStateStore.getInstance().setSessionState(this, ApptentiveEventState.SENT);
        Apptentive.engage(this, "Session_length_5min");
    }


}
