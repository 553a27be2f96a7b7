/*
 * Home card showing ads near the user's selected locations within the current category. Search
 * parameters are built once from LocationManager and CategoryManager. On each later use they are
 * copied with a new origin and image flag, so stripe and item taps use LANDING_PAGE_STRIPE with
 * images required, and view-all uses SRP without. subscribeAds drops the cached parameters and
 * controller when the selected locations change. The next getController then builds a
 * ResumingStripeHomeLayout over a fresh repository with caching turned off.
 */
package com.ebay.app.home.models;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.home.adapters.MaxAdsAdapter;
import com.ebay.app.home.layouts.HomeLayout;
import com.ebay.app.home.layouts.ResumingStripeHomeLayout;
import com.ebay.app.search.activities.WidgetAdDetailsActivity;
import com.ebay.app.search.browse.activities.BrowseAdListActivity;
import com.ebay.app.search.cache.SearchAdRepository;
import com.ebay.app.search.cache.SearchRepositoryCache;
import com.ebay.app.search.models.SearchOrigin;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;

import java.util.List;

public class NearLocationCardWidget extends AdsFeedWidget {
    /**
     * Cached parameters. This is null until first resolved and is reset to null when the selected
     * locations differ from the ones stored here.
     */
    protected SearchParameters searchParameters;

    @Override
    public RecyclerView.Adapter createRecyclerAdapter(Context context) {
        return newAdapter(context);
    }

    @Override
    public AdRepository getAdRepository() {
        return createSearchStripe();
    }

    @Override
    public HomeLayout createController(Context context) {
        return getController(context);
    }

    /**
     * Updates and returns the {@link SearchParameters} used by this widget.
     *
     * @param isOnlyShowImages If photo is preferred
     * @param searchOrigin     If the search is triggerd from home page or SRP
     * @return The search parameters for this widget.
     */
    protected SearchParameters resolveSearchParameters(boolean isOnlyShowImages, SearchOrigin searchOrigin) {
        // Only the first call reads location ids and category id. Later calls keep those stored
        // values and replace only the origin and the image requirement.
        if (searchParameters == null) {
            searchParameters = new SearchParametersFactory.Builder()
                    .setLocationIds(LocationManager.getOrCreateInstance().getSelectedLocationIds())
                    .setCategoryId(CategoryManager.getCurrentCategoryId())
                    .setSearchOrigin(searchOrigin)
                    .setRequireImages(isOnlyShowImages)
                    .build();
        } else {
            searchParameters = new SearchParametersFactory.Builder(searchParameters)
                    .setSearchOrigin(searchOrigin)
                    .setRequireImages(isOnlyShowImages)
                    .build();
        }

        return searchParameters;
    }

    @Override
    protected void subscribeAds() {
        // Compares the current selection with the ids in the cached parameters. List equality is
        // order-sensitive, so a selection of [a, b] against a stored [b, a] counts as a change.
        List<String> lastUsedLocation = LocationManager.getOrCreateInstance().getSelectedLocationIds();

        // The null check skips the first subscribe, when there is nothing to compare yet. On a
        // change, clearing both fields makes resolveSearchParameters and getController rebuild for
        // the new locations before the parent subscribes.
        if (searchParameters != null && !lastUsedLocation.equals(searchParameters.getLocationIds())) {
            searchParameters = null;
            adapter = null;
            updateState(State.LOADING);
        }

        super.subscribeAds();
    }

    /**
     * Returns an uncached ad repository for this card's search parameters.
     *
     * @return The repository from a new {@link SearchRepositoryCache}.
     */
    public SearchAdRepository createSearchStripe() {
        // Each call builds a new cache and repository. Resolving here also overwrites the cached
        // parameters with the stripe origin and images required.
        SearchRepositoryCache searchRepositoryCache = new SearchRepositoryCache();
        SearchAdRepository repository = searchRepositoryCache.getRepository(resolveSearchParameters(true,
                SearchOrigin.LANDING_PAGE_STRIPE));

        // Unlike the search stripe and recent search cards, this card's repository has caching
        // switched off.
        repository.setAllowCache(false);
        return repository;
    }

    public ResumingStripeHomeLayout getController(Context context) {
        // The controller lives in the inherited adapter field and is built once. It receives this
        // widget as its third argument and a repository created at that moment.
        if (adapter == null) {
            adapter = new ResumingStripeHomeLayout(context, createSearchStripe(), this);
        }
        return (ResumingStripeHomeLayout) adapter;
    }


    @Override
    public MaxAdsAdapter newAdapter(Context context) {
        // Asking the controller for the recycler adapter creates the controller first if it does
        // not exist yet.
        return getController(context).createAdapter(this);
    }

    @Override
    public Class<?> getDetailsActivityClass() {
        return WidgetAdDetailsActivity.class;
    }

    @Override
    public Bundle getItemArgs(int position) {
        Bundle args = super.getItemArgs(position);
        args.putParcelable("search-parameters", resolveSearchParameters(true, SearchOrigin.LANDING_PAGE_STRIPE));
        return args;
    }

    @Override
    protected Class<?> getListActivityClass() {
        return BrowseAdListActivity.class;
    }

    @Override
    public Bundle getArgs() {
        Bundle args = super.getArgs();
        args.putParcelable("search-parameters", resolveSearchParameters(false, SearchOrigin.SRP));
        return args;
    }

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(R.string.stripe_nearby_title);
    }

    @Override
    public String getSubtitle() {
        // The parameters are resolved twice here. With more than one location id the count is
        // shown in brackets, for example three ids give "(3)". A single id falls back to the empty
        // base subtitle.
        if (resolveSearchParameters(true, SearchOrigin.LANDING_PAGE_STRIPE).getLocationIds().size() > 1) {
            return String.format("(%d)",
                    resolveSearchParameters(true, SearchOrigin.LANDING_PAGE_STRIPE).getLocationIds().size());
        }
        return super.getSubtitle();
    }

    private String getLocationNames() {
        SearchParameters searchParameters = resolveSearchParameters(true, SearchOrigin.LANDING_PAGE_STRIPE);
        return searchParameters.getFormattedLocationNames();
    }

    @Override
    public String getViewAllText(Context context) {
        // The localized template is filled with the location names formatted by the freshly
        // resolved parameters.
        return String.format(context.getResources().getString(R.string.gg_ads_all_ads_near_location),
                getLocationNames());
    }

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.NEAR_LOCATION_CARD;
    }

    @Override
    public String getTrackingName() {
        return "NearLocationCard";
    }
}
