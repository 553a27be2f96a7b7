/*
 * Shows search results beside a right-hand refine drawer and a chips toolbar, with the current
 * search held in the searchParameters field that the drawer, the chips and the results fragment
 * all update. The field is read from saved state or the arguments before super.onCreate, saved in
 * onSaveInstanceState, and passed to the drawer and results fragments under the
 * "search-parameters" key. Between onStart and onStop the screen listens to
 * SearchParametersBroadcaster and, when usesSearchEventBus allows, to EventBus. A broadcast search
 * that differs from the current one refreshes the drawer first, then applySearch swaps in a new
 * results fragment.
 */
package com.ebay.app.search.activities;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.widgets.RightDrawerInterface;
import com.ebay.app.search.cache.ExtendedSearchAdRepository;
import com.ebay.app.search.cache.SearchAdRepository;
import com.ebay.app.search.cache.SearchAdsRegistry;
import com.ebay.app.search.cache.SearchRepositoryCache;
import com.ebay.app.search.chips.models.RefineSourceId;
import com.ebay.app.search.chips.views.SearchChipsToolbar;
import com.ebay.app.search.holders.DrawerState;
import com.ebay.app.search.holders.RefineDrawerClosedEvent;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.app.search.parameters.SearchParametersBroadcaster;
import com.ebay.app.search.parameters.SearchParametersListener;
import com.ebay.app.search.results.RefineDrawerFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A screen of search results with the refine drawer on its right and, above the results, the
 * chips of the search's filters. The screen's search comes in the "search-parameters" argument;
 * the drawer, the chips and the results fragment change it, and each change goes through
 * onSearchParametersChanged, which shows the results of the new search.
 */
public abstract class RefineSearchActivity extends NavigationDrawerActivity
        implements RightDrawerInterface, SearchParametersListener, SearchChipsToolbar.SearchChipsToolbarListener {

    /**
     * The saved-state key is the same string as the argument key, so both bundles hold the search
     * under one name.
     */
    private static final String STATE_SEARCH_PARAMETERS = "search-parameters";

    protected SearchParameters searchParameters;
    protected RefineDrawerFragment rightDrawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the field is already non-null for any code that
        // super.onCreate runs. readSearchParameters never returns null.
        searchParameters = readSearchParameters(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The drawer fragment gets the search just read. The call does nothing when the layout has
        // no right_drawer_container.
        setupRightDrawerFragment(true, false);
        DrawerLayout drawerLayout = getDrawerLayout();
        if (drawerLayout != null) {
            // the drawer and the results commit what the refine drawer holds once it closes
            drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerClosed(View drawerView) {
                    // Only the right drawer's close is posted. The event is sticky, so a
                    // subscriber that registers later still receives the last close.
                    if (drawerView.getId() == R.id.right_drawer_container) {
                        EventBus.getDefault().postSticky(new RefineDrawerClosedEvent());
                    }
                }
            });
        }
        SearchChipsToolbar chipsToolbar = findViewById(R.id.search_chips_toolbar);
        if (chipsToolbar != null) {
            // Shown only when both hooks are true. With the defaults (true and false) the toolbar
            // is hidden unless a subclass overrides showChipsToolbar.
            chipsToolbar.setVisibility(usesSearchChips() && showChipsToolbar() ? View.VISIBLE : View.GONE);
            chipsToolbar.setSearchChipsToolbarListener(this);
        }
    }

    /**
     * Order of precedence is saved state, then arguments, then an empty built search. For example,
     * after a rotation the saved search wins even though the arguments still hold the launch
     * search.
     */
    private SearchParameters readSearchParameters(Bundle savedInstanceState) {
        SearchParameters parameters = null;
        if (savedInstanceState != null) {
            parameters = savedInstanceState.getParcelable(STATE_SEARCH_PARAMETERS);
        }
        Bundle args = getArguments();
        if (parameters == null && args != null) {
            parameters = args.getParcelable("search-parameters");
        }
        return parameters != null ? parameters : new SearchParametersFactory.Builder().build();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so that a recreated screen restores the refinements made since launch rather than
        // the original arguments.
        outState.putParcelable(STATE_SEARCH_PARAMETERS, searchParameters);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SearchParametersBroadcaster.getInstance().addListener(this);
        // The isRegistered check matters because EventBus throws when the same subscriber
        // registers twice, and onStart can run many times.
        if (usesSearchEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        SearchParametersBroadcaster.getInstance().removeListener(this);
        // Guarded because registration in onStart depends on usesSearchEventBus, so the screen may
        // not be registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    protected int getActivityLayoutResId() {
        return R.layout.refine_search_activity;
    }

    /**
     * The arguments of the results fragment: this screen's arguments with its current search.
     */
    protected Bundle buildFragmentArguments() {
        // The arguments are copied so that putting the current search does not change the
        // activity's own bundle. With no arguments it starts from an empty bundle.
        Bundle args = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
        args.putParcelable("search-parameters", searchParameters);
        return args;
    }

    protected RefineDrawerFragment createRightDrawerFragment() {
        return new RefineDrawerFragment();
    }

    protected void setupRightDrawerFragment(boolean standardUI, boolean isAutosuggestEnabled) {
        if (findViewById(R.id.right_drawer_container) == null) {
            return;
        }
        // A fresh fragment replaces whatever the container held. commitAllowingStateLoss lets this
        // run even after state was saved, at the cost that the transaction may not survive a
        // restore.
        rightDrawerFragment = createRightDrawerFragment();
        Bundle args = new Bundle();
        args.putParcelable("search-parameters", searchParameters);
        rightDrawerFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.right_drawer_container, rightDrawerFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Gives the drawer the current search.
     */
    protected void refreshRightDrawer(SearchParameters parameters) {
        // The replace is committed asynchronously, so the fragment may not be attached yet. In
        // that case the update is skipped.
        if (rightDrawerFragment != null && rightDrawerFragment.isAdded()) {
            rightDrawerFragment.updateSearchParameters(parameters);
        }
    }

    private DrawerLayout getDrawerLayout() {
        View view = findViewById(R.id.drawer_layout);
        // Null when the layout has no DrawerLayout with this id. The drawer methods treat that as
        // having no drawer.
        return view instanceof DrawerLayout ? (DrawerLayout) view : null;
    }

    public boolean isRightDrawerOpen() {
        DrawerLayout drawerLayout = getDrawerLayout();
        // Both the DrawerLayout and the right container must exist. END is the right side in
        // left-to-right layouts.
        return drawerLayout != null && findViewById(R.id.right_drawer_container) != null
                && drawerLayout.isDrawerOpen(GravityCompat.END);
    }

    public void openRightDrawer() {
        DrawerLayout drawerLayout = getDrawerLayout();
        if (drawerLayout != null && findViewById(R.id.right_drawer_container) != null) {
            drawerLayout.openDrawer(GravityCompat.END);
        }
    }

    @Override
    public void closeRightDrawer() {
        DrawerLayout drawerLayout = getDrawerLayout();
        if (drawerLayout != null && findViewById(R.id.right_drawer_container) != null) {
            drawerLayout.closeDrawer(GravityCompat.END);
        }
    }

    @Override
    public void onOpenDrawer(RightDrawerOpenMethod openMethod) {
        // The event is tracked before the drawer opens.
        trackEvent("RefineDrawerOpened");
        openRightDrawer();
    }

    @Override
    public void onRefine(RefineSourceId refineSourceId) {
        openRightDrawer();
    }

    /**
     * Delivered on the main thread. Any DrawerState opens the drawer, and its contents are not
     * read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DrawerState drawerState) {
        openRightDrawer();
    }

    /**
     * Shows the results of the given search in place of the current ones.
     */
    protected void applySearch(SearchParameters parameters, boolean isNewSearch, boolean newSearchForLocationChange) {
        // The field is updated even when the screen is finishing. Only the fragment swap is
        // skipped.
        searchParameters = parameters;
        if (isFinishing()) {
            return;
        }
        // Built after the field is set, so a fragment whose arguments come from
        // buildFragmentArguments carries the new search.
        BaseFragment fragment = getInitialFragment();
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(getFragmentContainer(), fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Runs the given search; with applySearch false only the search is remembered.
     */
    protected void performSearch(SearchParameters parameters, boolean applySearch, boolean isVerticalToggle) {
        // With applySearch false, only the field changes. No fragment is swapped and the drawer is
        // not refreshed.
        if (applySearch) {
            applySearch(parameters, true, false);
        } else {
            searchParameters = parameters;
        }
    }

    /**
     * Takes the search a results fragment changed by itself, and tells the drawer and the chips.
     */
    public void applySearchAndNotify(SearchParameters parameters) {
        // The field is set before broadcasting, so a callback to this screen's
        // onSearchParametersChanged with the same search stops at its equality check and does not
        // reload the results.
        searchParameters = parameters;
        SearchParametersBroadcaster.getInstance().setAndNotify(this, parameters);
    }

    @Override
    public void onSearchParametersChanged(SearchParameters parameters) {
        // Null and equal searches are ignored. This is what stops a broadcast from looping back
        // into a reload.
        if (parameters == null || parameters.equals(searchParameters)) {
            return;
        }
        // The drawer is refreshed before the results fragment is replaced.
        refreshRightDrawer(parameters);
        applySearch(parameters, true, false);
    }

    /**
     * Called by the results fragment when the results of the search arrived and its repository
     * wants more than the searched locations hold: the search goes on by the answer's extended
     * query, or else in each parent location up the tree, after the local ads; the results show
     * that extended search.
     */
    public void onSearchResultsLoaded(SearchParameters parameters, SearchAdRepository repository) {
        searchParameters = parameters;
        // The extended repository starts from the loaded repository's cached ads and its self
        // public website.
        ExtendedSearchAdRepository extended = new ExtendedSearchAdRepository(parameters, repository.getCachedAds(), repository.getSelfPublicWebsite());
        // The server's extended spec takes precedence. Otherwise there is one sub-search per
        // ancestor: for locations [A], where A's parent is B and B's parent is C, sub-searches are
        // added for B and then C. Each keeps the other parameters but has only that one location
        // id.
        if (repository.hasExtendedSpec()) {
            extended.setExtendedSearchSpec(repository.getExtendedSearchQuerySpec());
        } else {
            for (String locationId : parameters.getLocationIds()) {
                Location location = LocationManager.getInstance().getLocationById(locationId);
                for (Location parent = location.getParent(); parent != null; parent = parent.getParent()) {
                    extended.addSubSearch(new SearchParametersFactory.Builder(parameters)
                            .setLocationIds(MiscUtils.toSingletonList(parent.getId())).build());
                }
            }
        }
        // The extended repository replaces the cached one for these parameters and is registered
        // under them before applySearch rebuilds the results.
        new SearchRepositoryCache().replaceRepository(parameters, extended);
        new SearchAdsRegistry().register(parameters, extended);
        applySearch(parameters, false, false);
    }

    protected SearchParameters createSearchParametersForKeyword(String keyword) {
        // The current search with only the keyword changed. It becomes the current search before
        // it is returned, so callers get the stored object.
        searchParameters = new SearchParametersFactory.Builder(searchParameters).setKeyword(keyword).build();
        return searchParameters;
    }

    /**
     * Hook run when the screen shows again, for the screens that react to it.
     */
    protected void getDrawerOpenSourceName() {
    }

    protected boolean usesSearchChips() {
        return true;
    }

    protected boolean usesSearchEventBus() {
        return true;
    }

    protected boolean showChipsToolbar() {
        return false;
    }

    /**
     * Returns 0 when the toolbar is absent or not visible, and also before layout, because
     * getHeight is 0 until the view is measured.
     */
    protected int getChipsToolbarHeight() {
        View chips = findViewById(R.id.search_chips_toolbar);
        return chips != null && chips.getVisibility() == View.VISIBLE ? chips.getHeight() : 0;
    }

    protected boolean isListSearch() {
        return true;
    }

    protected boolean isMapSearch() {
        return false;
    }

    protected boolean supportsSwipeRefresh() {
        return true;
    }

    /**
     * Whether the screen was opened from a link into the app.
     */
    public boolean isLoadedFromDeeplink() {
        // False when the extra is missing.
        return getIntent().getBooleanExtra("isDeeplinkActivity", false);
    }

    protected void trackEvent(String action) {
        new AnalyticsBuilder().trackSecondaryAction(action);
    }

    protected void logSearchEvent(String action) {
        // Unlike trackEvent, this attaches the current search to the tracked action.
        new AnalyticsBuilder().setSearchParameters(searchParameters).trackSecondaryAction(action);
    }
}
