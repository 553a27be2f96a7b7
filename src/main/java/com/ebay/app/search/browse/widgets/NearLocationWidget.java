/*
 * Drives a landing-screen stripe of nearby ads for one category, loading them through a search
 * repository built from the selected locations. Delivered ads at or above getMinAdCount make the
 * widget READY_TO_DISPLAY, fewer make it SKIP, an API error makes it ERROR and progress makes it
 * LOADING. searchParameters is built once and then copied, so later builds keep the first location
 * set, which hasLocationChanged compares with the current selection. Lifecycle callbacks add or
 * remove repository listeners and resume, pause or destroy the ads adapter; item and view-all taps
 * log analytics and open detail or list screens.
 */
package com.ebay.app.search.browse.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.ApiView;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.home.activities.HomeActivity;
import com.ebay.app.home.adapters.MaxAdsAdapter;
import com.ebay.app.home.layouts.StripeHomeLayout;
import com.ebay.app.home.models.LandingScreenWidget;
import com.ebay.app.search.activities.WidgetAdDetailsActivity;
import com.ebay.app.search.browse.activities.BrowseAdListActivity;
import com.ebay.app.search.browse.events.RefreshEvent;
import com.ebay.app.search.cache.SearchAdRepository;
import com.ebay.app.search.cache.SearchRepositoryCache;
import com.ebay.app.search.models.SearchOrigin;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class NearLocationWidget extends BaseLandingWidget
                                implements BaseRecyclerViewAdapter.ItemInteractionListener, AdRepository.AdRepositoryUpdateListener, ApiView {

    protected String categoryId;
    private SearchParameters searchParameters;
    private StripeHomeLayout adapter;


    public NearLocationWidget(final String categoryId) {
        this.categoryId = categoryId;
    }

    protected SearchParameters buildSearchParameters(boolean imagesRequired, SearchOrigin searchOrigin) {
        // The first call seeds the builder with the selected locations and the category; later
        // calls copy the stored parameters, so location and category stay as first set.
        SearchParametersFactory.Builder builder = searchParameters == null ? new SearchParametersFactory.Builder()
                .setLocationIds(LocationManager.getOrCreateInstance().getSelectedLocationIds())
                .setCategoryId(categoryId) : new SearchParametersFactory.Builder(searchParameters);

        builder.setSearchOrigin(searchOrigin).setRequireImages(imagesRequired);
        // Stored so later builds and hasLocationChanged see it.
        searchParameters = builder.build();
        return searchParameters;
    }

    public SearchAdRepository createAdsProvider() {
        SearchParameters searchParameters = buildSearchParameters(true, SearchOrigin.LANDING_PAGE_STRIPE);

        // Each call asks the cache for a repository for the current parameters, and ad caching is
        // turned off on it.
        SearchAdRepository adsProvider = new SearchRepositoryCache().getRepository(searchParameters);
        adsProvider.setAllowCache(false);
        return adsProvider;
    }

    public String getNearbyTitle(Context context) {
        // Names the area after the first selected location id only.
        Location loc = LocationManager.getOrCreateInstance().getLocation(LocationManager.getOrCreateInstance().getSelectedLocationIds().get(0));
        return context.getResources().getString(R.string.CategoryLandingNearbyAdsTitle, loc.getName());
    }

    public String getViewAllLabel(Context context) {
        return context.getResources().getString(R.string.CategoryLandingNearbyAdsViewAll);
    }

    public MaxAdsAdapter createAdapter(Context context) {
        // Goes through getOrCreateAdapter, so the context only matters on the first call.
        return getOrCreateAdapter(context).createAdapter(this);
    }

    @Override
    public void onDeliverAdsList(final List<Ad> ads, final boolean isAdUpdate) {
        LandingScreenWidget.State _state;
        // Example: with getMinAdCount 1, an empty list gives SKIP and one ad gives
        // READY_TO_DISPLAY.
        if (ads.size() >= getMinAdCount()) {
            _state = LandingScreenWidget.State.READY_TO_DISPLAY;
        } else {
            _state = LandingScreenWidget.State.SKIP;
        }

        // An update to an existing list goes through updateState, the first delivery through
        // setState.
        if (isAdUpdate) {
            updateState(_state);
        } else {
            setState(_state);
        }
    }

    @Override
    public void showProgress() {
        // hideProgress does nothing, so the state leaves LOADING only when ads or an error arrive.
        updateState(LandingScreenWidget.State.LOADING);
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void onCapiError(ApiError apiError) {
        updateState(LandingScreenWidget.State.ERROR);
    }

    protected void startAdsLoading() {
        // Listeners are added to the repository createAdsProvider returns for the current
        // parameters; stopAdsLoading asks for one the same way to remove them.
        AdRepository adsProvider = createAdsProvider();
        adsProvider.addAdUpdatedListener(this);
        adsProvider.addNetworkStatusListener(this);
        adsProvider.getAds(false, false);
    }

    protected void stopAdsLoading() {
        AdRepository adsProvider = createAdsProvider();
        adsProvider.removeAdUpdatedListener(this);
        adsProvider.removeNetworkStatusListener(this);
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        stopAdsLoading();
        // The adapter comes from getOrCreateAdapter, so this is the cached layout's adapter; the
        // null check guards createAdapter's result.
        MaxAdsAdapter maxAdsAdapter = createAdapter(context);
        if (maxAdsAdapter != null) {
            maxAdsAdapter.pause();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Loading starts before the adapter resumes.
        startAdsLoading();
        MaxAdsAdapter maxAdsAdapter = createAdapter(context);
        if (maxAdsAdapter != null) {
            maxAdsAdapter.resume();
        }
    }

    @Override
    public void onDestroy(Context context) {
        // Listeners are removed and the adapter destroyed before the base teardown runs.
        stopAdsLoading();
        MaxAdsAdapter maxAdsAdapter = createAdapter(context);
        if (maxAdsAdapter != null) {
            maxAdsAdapter.destroy();
        }
        super.onDestroy(context);
    }

    @Override
    public LandingScreenWidget.WidgetType getWidgetType() {
        return LandingScreenWidget.WidgetType.NEAR_LOCATION_CARD;
    }

    public StripeHomeLayout getOrCreateAdapter(final Context context) {
        // Created only once; the first caller's context is the one passed in.
        if (adapter == null) {
            adapter = new StripeHomeLayout(context, createAdsProvider());
        }
        return adapter;
    }


    @Override
    public void onItemClick(View view, int position) {
        new AnalyticsBuilder()
                .setCategoryName("CategoryLandingPage")
                .setLabel(getTrackingName())
                .setDimension(10, categoryId)
                .trackSecondaryAction("CategoryLandingCardItemClicked");

        // Rebuilds the parameters with images required, as the stripe's own query does, and adds
        // the tapped position.
        Bundle bundle = buildItemBundle(position);

        Intent intent = new Intent(view.getContext(), WidgetAdDetailsActivity.class);
        intent.putExtra("args", bundle);
        intent.putExtra("ParentActivity", getClass().getName());
        intent.putExtra("WidgetAnalyticsLabel", getTrackingName());
        view.getContext().startActivity(intent);
    }


    @Override
    public void onItemLongPressed(int position) {
    }


    @Override
    public void onAdAdded(int position, Ad ad) {
    }

    @Override
    public void onAdUpdated(Ad ad) {
    }

    @Override
    public void onAdRemoved(Ad ad) {
    }

    private static void onWidgetClicked(View view) {
        EventBus.getDefault().post(new RefreshEvent());
    }

    public View.OnClickListener getClickListener() {
        // Every click posts a RefreshEvent; the clicked view is not used.
        return v -> onWidgetClicked(v);
    }

    @Override
    public boolean isSponsored() {
        // True when the widget is in ERROR or SKIP, or when the selected locations differ from
        // those the parameters were built with.
        return getState() == LandingScreenWidget.State.ERROR ||
               getState() == LandingScreenWidget.State.SKIP ||
               hasLocationChanged();
    }

    private boolean hasLocationChanged() {
        if (searchParameters != null) {
            // Before any parameters are built it reports no change.
            return !searchParameters.getLocationIds().equals(LocationManager.getOrCreateInstance().getSelectedLocationIds());
        }
        return false;
    }

    protected int getMinAdCount() {
        // The threshold for READY_TO_DISPLAY; subclasses can override it.
        return 1;
    }

    public String getCategoryId() {
        return this.categoryId;
    }

    public Bundle buildItemBundle(int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("search-parameters", buildSearchParameters(true, SearchOrigin.LANDING_PAGE_STRIPE));
        bundle.putInt("position", position);
        return bundle;
    }

    public Bundle buildViewAllBundle() {
        Bundle bundle = new Bundle();
        // Unlike item taps, view-all does not require images in the listing.
        bundle.putParcelable("search-parameters", buildSearchParameters(false, SearchOrigin.LANDING_PAGE_STRIPE));
        return bundle;
    }

    public void onViewAllClicked(Context context) {
        new AnalyticsBuilder()
                .setCategoryName("CategoryLandingPage")
                .setLabel(getTrackingName())
                .setDimension(10, categoryId)
                .trackSecondaryAction("CategoryLandingViewAllClicked");

        Bundle bundle = buildViewAllBundle();
        Intent intent = new Intent(context, BrowseAdListActivity.class);
        intent.putExtra("args", bundle);
        // The parent is HomeActivity, whereas item taps pass this widget's class name.
        intent.putExtra("ParentActivity", HomeActivity.class.getName());
        context.startActivity(intent);
    }

    @Override
    public void triggerAnalyticsPageViewOrEvent(Bundle bundle) {
    }
}
