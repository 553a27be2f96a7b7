/*
 * Map-mode keyword search screen that hosts a SearchMapFragment and reacts to its EventBus events
 * on the main thread. A StringHolder carries an ad id: that ad is loaded and shown as one card
 * that slides up from the bottom. A MarkerHolder opens the cluster's ad list, and a BooleanHolder
 * hides the card and clears the selection. Up navigation, the list-view menu item and any
 * non-category search all post a sticky MapSearchSelection and finish. The selection carries the
 * search parameters and, if an ad is selected, its id plus the map's current position and zoom. A
 * selected-ad context passed in the intent goes to the map fragment and reloads that ad on the
 * first resume.
 */
package com.ebay.app.search.map.activities;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.AdDetailsLoader;
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.animators.ChangeAnimationDispatcher;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.AnimationUtils;
import com.ebay.app.search.activities.ClusterAdListActivity;
import com.ebay.app.search.activities.SearchKeywordActivity;
import com.ebay.app.search.adapters.DefaultAdListRecyclerViewAdapter;
import com.ebay.app.search.map.models.MapMarker;
import com.ebay.app.search.map.models.MapSelectedAdContext;
import com.ebay.app.search.map.state.MapSearchSelection;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.results.SearchMapFragment;
import com.ebay.app.search.results.holders.BooleanHolder;
import com.ebay.app.search.results.holders.MarkerHolder;
import com.ebay.app.search.results.holders.StringHolder;
import com.ebay.core.logging.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapSearchActivity extends SearchKeywordActivity implements BaseRecyclerViewAdapter.ItemInteractionListener {
    private static final String LOG_TAG = Logger.tagFor(MapSearchActivity.class);
    private AdDetailsLoader.Callback2 adDetailsCallback;
    private Ad selectedAd;
    private DefaultAdListRecyclerViewAdapter adapter;
    private MapSelectedAdContext selectedAdContext;
    private RecyclerView adListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is read before super.onCreate, so it is already set if the base setup calls
        // getInitialFragment.
        selectedAdContext = getIntent().getParcelableExtra("map_selected_ad_id_context");
        super.onCreate(savedInstanceState);
        // showToolbarTooltip uses this view right away, so the lookup must come before it.
        adListView =  findViewById(R.id.map_ad_holder);
        showToolbarTooltip();
        keywordSearchView.setMapMode(true);
    }

    /**
     * Sets up the ad list rather than a tooltip. It uses a card adapter that sends item clicks to
     * this activity and has no activation mode, a fixed size, a change animator and a vertical
     * linear layout.
     */
    private void showToolbarTooltip() {
        // The list only ever holds the single ad loaded by loadSelectedAd.
        adapter = new DefaultAdListRecyclerViewAdapter(
                this,
                this,
                AdListRecyclerViewAdapter.DisplayType.AD_LIST_CARD,
                BaseRecyclerViewAdapter.ActivationMode.NONE,
                20);
        adListView.setAdapter(adapter);
        adListView.setHasFixedSize(true);
        adListView.setItemAnimator(new ChangeAnimationDispatcher());
        adListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is inflated first and the list-view item is appended after it; the base
        // class's return value is kept.
        boolean value = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.list_view, menu);
        return value;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the list-view item is handled here; every other item goes to the base class.
        if (item.getItemId() == R.id.list_view) {
            onListViewMenuSelected();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void goToParentActivity() {
        // Up navigation does not simply go back; it reports the search and any selected ad to the
        // parent first.
        returnToParentWithSelection();
    }

    /**
     * The tracking event is sent before returnToParentWithSelection calls finish.
     */
    private void onListViewMenuSelected() {
        trackListingsViewSelect();
        returnToParentWithSelection();
    }

    /**
     * Send listing view select event
     */
    private void trackListingsViewSelect(){
       trackEvent("ListingsViewSelect");
    }

    @Override
    protected BaseFragment getInitialFragment() {
        Bundle bundle = buildFragmentArguments();
        // The map fragment only gets a selected-ad context when this screen was launched with one.
        if (selectedAdContext != null) {
            bundle.putParcelable("map_selected_ad_id_context", selectedAdContext);
        }
        BaseFragment mapFragment = new SearchMapFragment();

        mapFragment.setArguments(bundle);
        return mapFragment;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Search);
    }

    @Override
    protected int getChipsToolbarHeight() {
        // Measuring with UNSPECIFIED gives the app bar's natural height even when it has not been
        // laid out yet.
        mAppBarLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return mAppBarLayout.getMeasuredHeight();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringHolder stringHolder) {
        // The holder's string is used directly as the id of the ad to load.
        loadSelectedAd(stringHolder.getValue());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MarkerHolder markerHolder) {
        openClusterAdList(markerHolder.getMarker());
    }

    /**
     * The cluster list receives the current search parameters and the tapped marker in its "args"
     * bundle. It slides up from the bottom while this screen stays in place without animation.
     */
    private void openClusterAdList(MapMarker marker) {
        Bundle args = launchLocationSearch();

        args.putParcelable("map_marker", marker);
        Intent intent = new Intent(this, ClusterAdListActivity.class);
        intent.putExtra("args", args);
        intent.putExtra("ParentActivity", this.getClass().getName());
        startActivity(intent);

        overridePendingTransition(R.anim.slide_from_bottom, R.anim.activity_no_anim);
    }

    public Bundle launchLocationSearch() {
        // This uses the bundle from getArguments when there is one, otherwise a new bundle, and
        // writes the current searchParameters into it.
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        bundle.putParcelable("search-parameters", searchParameters);
        return bundle;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The context is captured here because onPostResume clears the field before the delayed load runs
        final MapSelectedAdContext adContext = selectedAdContext;
        if (adContext != null) {
            // The load starts 200 ms after resume rather than at once.
            getRootView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSelectedAd(adContext.getSelectedAdId());
                }
            }, 200);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Clearing the field after the first resume means a later resume, such as returning from
        // ad details, does not load the ad again.
        if (selectedAdContext != null) {
            selectedAdContext = null;
        }
    }

    /**
     * Starts a load for one ad. It shows progress and slides the current card away. The new
     * callback is stored in adDetailsCallback, and each result is applied only if its callback is
     * still the stored one. Example: ad A is requested and then ad B; if A's reply arrives after B
     * was requested, the field holds B's callback, so A's reply is dropped. The field is reset to
     * null once the current request succeeds or fails.
     */
    private void loadSelectedAd(String id) {
        showProgressBar();
        animateHideRecyclerView();

        AdDetailsLoader adDetailsLoader = new AdDetailsLoader();
        adDetailsCallback = new AdDetailsLoader.Callback2() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (adDetailsCallback != this) {
                    return;
                }
                hideProgressBar();
                selectedAd = ad;
                // Existing ads are cleared before the new one is added, so the list never shows
                // two ads.
                adapter.removeAllAds();
                adapter.add(selectedAd);
                adapter.notifyDataSetChanged();
                animateShowRecyclerView();
                adDetailsCallback = null;
            }

            @Override
            public void onAdLoadFailed(ApiError error) {
                if (adDetailsCallback != this) {
                    return;
                }
                hideProgressBar();
                Logger.logError(LOG_TAG, "onError when retrieving ad details: " + error.getMessage());
                adDetailsCallback = null;
            }
        };

        adDetailsLoader.loadAdById(id, adDetailsCallback);
    }

    private void animateHideRecyclerView() {
        // Nothing happens if the list is already gone. Otherwise it slides down by its own height
        // and is set to GONE only when the animation ends.
        if (adListView != null && adListView.getVisibility() != View.GONE) {
            AnimationUtils.translateYTo(adListView, adListView.getHeight(),
                    new AnimationUtils.EmptyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            hideRecyclerView();
                        }
                    });
        }
    }

    protected void hideRecyclerView() {
        adListView.setVisibility(View.GONE);
    }

    private void animateShowRecyclerView() {
        // Nothing happens if the list is already visible. A GONE view has no laid-out height, so
        // it is measured first. It then starts below its resting place by the measured height,
        // becomes visible as the slide begins and has its offset reset to 0 at the end.
        if (adListView != null && adListView.getVisibility() != View.VISIBLE) {
            adListView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            ViewCompat.setTranslationY(adListView, (float) adListView.getMeasuredHeight());
            AnimationUtils.slideUpIn(adListView, adListView.getMeasuredHeight(), 0L, new AnimationUtils.EmptyAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    adListView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ViewCompat.setTranslationY(adListView, 0.0F);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BooleanHolder holder) {
        // A true flag slides the card away; false hides it at once. In both cases the selection is
        // cleared, so returning to the parent sends no ad context.
        if (holder.getFlag()) {
            animateHideRecyclerView();
        } else {
            hideRecyclerView();
        }
        selectedAd = null;
    }

    private void openSingleAdDetails(Bundle bundle){
        Intent singleAdIntent = new Intent(this, MapSingleAdDetailsActivity.class);
        singleAdIntent.putExtra("args", bundle);
        singleAdIntent.putExtra("ParentActivity", this.getClass().getName());

        startActivity(singleAdIntent);
    }

    private Bundle createSearchArguments() {
        // Unlike launchLocationSearch, this always starts from a new bundle, so the activity's
        // arguments are not touched.
        Bundle bundle = new Bundle();
        bundle.putParcelable("search-parameters", searchParameters);
        return bundle;
    }

    @Override
    protected boolean isListSearch() {
        return false;
    }

    @Override
    protected void setupRightDrawerFragment(boolean standardUI, boolean isAutosuggestEnabled) {
        super.setupRightDrawerFragment(standardUI, isAutosuggestEnabled);
        rightDrawerFragment.setMapView(true);
    }

    @Override
    protected void applySearch(SearchParameters searchParameters, boolean isNewSearch, boolean newSearchForLocationChange) {
        // The location-change flag is always passed as false, whatever the caller asked for.
        super.applySearch(searchParameters, isNewSearch, false);
    }

    @Override
    protected void performSearch(SearchParameters searchParameters, boolean applySearch, boolean isVerticalToggle) {
        super.performSearch(searchParameters, applySearch, isVerticalToggle);
        // A search whose category is not a category keyword closes the map and returns to the
        // parent; category keyword searches stay on the map.
        if (!isCategoryKeyword(searchParameters.getCategoryId())) {
            returnToParentWithSelection();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position is ignored: the list holds only the selected ad, so that ad is passed to
        // the single-ad details screen with the current search parameters.
        Bundle bundle = createSearchArguments();
        bundle.putParcelable("ad", selectedAd);
        openSingleAdDetails(bundle);
    }

    @Override
    public void onItemLongPressed(int position) {}

    @Override
    protected boolean supportsSwipeRefresh() {
        return false;
    }

    private void returnToParentWithSelection() {
        MapSelectedAdContext selectedAdContext = createSelectedAdContext();
        // The event is posted as sticky, so a subscriber that registers after this screen finishes
        // still receives it.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new MapSearchSelection(searchParameters, selectedAdContext));
        finish();
    }

    @Override
    protected boolean isMapSearch() {
        return true;
    }

    private MapSelectedAdContext createSelectedAdContext() {
        // The result stays null when no ad is selected or the container does not hold a
        // SearchMapFragment.
        MapSelectedAdContext selectedAdContext = null;
        if (selectedAd != null) {
            Fragment mapFragment = getSupportFragmentManager().findFragmentById(getFragmentContainer());
            if (mapFragment != null && mapFragment instanceof SearchMapFragment) {
                SearchMapFragment searchMapFragment = (SearchMapFragment) mapFragment;
                selectedAdContext = new MapSelectedAdContext(selectedAd.getId(), searchMapFragment.getCurrentLatLng(), searchMapFragment.getCurrentZoom());
            }
        }
        return selectedAdContext;
    }
}
