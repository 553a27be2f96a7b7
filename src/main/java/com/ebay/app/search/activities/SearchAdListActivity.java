/*
 * Search results screen. It builds a SearchResultsFragment from the inherited fragment arguments
 * and records each search in recent searches. It adds a map-view action, shown when map search is
 * enabled and isCategoryKeyword passes. Selections made on the map come back as a sticky
 * MapSearchSelection. The selected-ad context is kept for the next map launch and discarded once
 * the search parameters change. A save-search reminder is raised on create when the arguments
 * request it and again when the drawer opens, but only while showChipsToolbar is true.
 */
package com.ebay.app.search.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.apptentive.android.sdk.Apptentive;
import com.ebay.app.R;
import com.ebay.app.common.apptentive.ApptentiveEventState;
import com.ebay.app.common.apptentive.ApptentiveStateStore;
import com.ebay.app.common.apptentive.SessionTimeoutEvent;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.config.MoveXPromoConfig;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.shortcuts.AppShortcutManager;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.LocationService;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.search.SaveSearchReminder;
import com.ebay.app.search.SearchTermFilter;
import com.ebay.app.search.map.activities.MapSearchActivity;
import com.ebay.app.search.map.models.MapSelectedAdContext;
import com.ebay.app.search.map.state.MapSearchSelection;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.recentSearch.cache.RecentSearchManager;
import com.ebay.app.search.results.SearchResultsFragment;
import com.ebay.app.search.savedSearch.events.ReminderHideEvent;
import com.ebay.app.search.savedSearch.events.SavedSearchChangedEvent;
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2;
import com.ebay.app.xpromo.XPromoFragmentProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This {@link android.app.Activity} lists the results of a search.
 */
public class SearchAdListActivity extends SearchKeywordActivity {

    /**
     * Ad selected on the map screen. It is sent back to MapSearchActivity on the next map launch
     * and cleared once the search parameters change.
     */
    private MapSelectedAdContext mapSelectedAdContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments may be null, so the reminder flag defaults to false.
        if (getArguments() != null && getArguments().getBoolean("saveSearchReminder",false)){
            showSaveSearchReminder();
        }

        AppShortcutManager.getInstance(AppInstance.getInstance()).handleShortcutIntent(getArguments());
        SponsoredAdConfig2.getInstance().getSrpDefinition().initialize();
        // Requests a location fix with a callback that ignores the result.
        LocationService.getInstance().requestLocation(this, new LocationService.EmptyLocationCallback(), false, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume. For deep-linked searches in the configured autos category,
        // launchLocationSearch shows the cross-promo banner.
        String categoryId = searchParameters.getCategoryId();
        if (isLoadedFromDeeplink() && categoryId.equals(AppConfig.instanceOf().getAutosCategoryId())) {
            launchLocationSearch();
        }
    }

    private void launchLocationSearch() {
        MoveXPromoConfig promoConfig = MoveXPromoConfig.getSharedInstance();
        XPromoFragmentProvider provider = promoConfig.getCrossPromoManager();
        boolean bannerShowing = true;

        if (provider != null && promoConfig.shouldShowSrpPromo()) {

            FragmentManager manager = getSupportFragmentManager();
            // The tag lookup means a banner that is already attached is not shown a second time on
            // a later resume.
            Fragment fragment = manager.findFragmentByTag("MoveXPromoBanner");

            if (fragment == null) {
                bannerShowing = false;
            }

            if (!bannerShowing) {
                provider.getFragment().show(manager, "MoveXPromoBanner");
                // Records the display in the promo config, which shouldShowSrpPromo reads on later
                // checks.
                promoConfig.markSrpPromoShown();
            }
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(MapSearchSelection mapSearchSelection) {
        SearchParameters mapParamaters = mapSearchSelection.getSearchParameters();
        mapSelectedAdContext = mapSearchSelection.getSelectedAdContext();
        // The sticky event is removed so it is handled only once. The equality check skips a
        // reload when the map returned the same parameters.
        EventBus.getDefault().removeStickyEvent(MapSearchSelection.class);
        if (mapParamaters != null && !mapParamaters.equals(searchParameters)) {
            onSearchParametersChanged(mapParamaters);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean rtn = super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map_view, menu);
        return rtn;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean showMenuItem = super.onPrepareOptionsMenu(menu);
        String categoryId = null;
        if (searchParameters != null) {
            categoryId = searchParameters.getCategoryId();
        }
        // With a null searchParameters, a null category id is passed to isCategoryKeyword.
        boolean showMapMenuItem = isCategoryKeyword(categoryId);
        MenuItem mapViewMenuItem = menu.findItem(R.id.map_view);
        if (mapViewMenuItem != null) {
            // When map search is disabled in StateUtils, the item stays hidden whatever the
            // category.
            if (new StateUtils().isUseMapSearch()) {
                mapViewMenuItem.setVisible(showMapMenuItem);
            } else {
                mapViewMenuItem.setVisible(false);
            }
        }


        return showMenuItem;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.map_view:
                // This pair logs "MapViewSelect", posts ReminderHideEvent and opens
                // MapSearchActivity.
                trackMapViewSelect();
                openMapSearch();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openMapSearch() {
        postReminderHideEvent();
        launchMapSearchActivity();
    }

    private void launchMapSearchActivity() {
        // Uses the same argument builder as the results fragment, so the map opens on the current
        // search, plus the map-selected ad context.
        Bundle args = buildFragmentArguments();
        Intent intent = new Intent(this, MapSearchActivity.class);
        intent.putExtra("args", args);
        intent.putExtra("map_selected_ad_id_context",mapSelectedAdContext);
        intent.putExtra("ParentActivity", this.getClass().getName());
        startActivityWithAnimations(intent, R.anim.activity_fade_in, R.anim.activity_no_anim);
    }

    private void trackMapViewSelect() {
        logSearchEvent("MapViewSelect");
    }



    @Override
    protected BaseFragment getInitialFragment() {
        Bundle args = buildFragmentArguments();
        BaseFragment fragment = new SearchResultsFragment();
        fragment.setArguments(args);
        // Runs each time the initial fragment is built, adding the search to recent searches.
        RecentSearchManager.getInstance().saveSearch(searchParameters);
        return fragment;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Search);
    }

    @Override
    protected void getDrawerOpenSourceName() {
        super.getDrawerOpenSourceName();
        // Opening the drawer also re-checks the save-search reminder.
        showSaveSearchReminder();
    }

    @Override
    public void onSearchParametersChanged(SearchParameters updatedParameters) {
        // Prevents a map selection from the old search from being sent back to the map after the
        // search changes.
        if (mapSelectedAdContext!=null){
            mapSelectedAdContext = null;
        }
        super.onSearchParametersChanged(updatedParameters);
    }

    private void showSaveSearchReminder() {
        if (!showChipsToolbar()) {
            return;
        }
        SaveSearchReminder saveSearchReminder = new SaveSearchReminder();
        // When the reminder is due, its display count goes up and a sticky SavedSearchChangedEvent
        // is posted for subscribers to show it.
        boolean shouldShowReminder = saveSearchReminder.shouldShowReminder(searchParameters);
        if (shouldShowReminder) {
            saveSearchReminder.incrementDisplayCount();
            EventBus.getDefault().postSticky(new SavedSearchChangedEvent());
        }
    }


    private void postReminderHideEvent() {
        EventBus.getDefault().post(new ReminderHideEvent());
    }

    @Override
    protected boolean shouldRedirectToCategory(String categoryId) {
        // Categories that SearchTermFilter blocks are redirected.
        return new SearchTermFilter().isBlocked(categoryId);
    }
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(SessionTimeoutEvent sessionTimeoutEvent) {
        // The sticky event is removed first so it fires once. The session state is then marked
        // SENT before the Apptentive event is engaged.
        EventBus.getDefault().removeStickyEvent(sessionTimeoutEvent);
        ApptentiveStateStore.getInstance().setSessionState(SearchAdListActivity.this, ApptentiveEventState.SENT);
        Apptentive.engage(SearchAdListActivity.this, "Session_length_5min");
    }

    /**
     * Implementation of this method indicates whether showing of ChipsToolbar is enabled for the Activity deriving from SearchAdListActivity
     *
     * @return true, if ChipsToolbar would be displayed; false - otherwise
     */
    @Override
    protected boolean showChipsToolbar() {
        return true;
    }

}
