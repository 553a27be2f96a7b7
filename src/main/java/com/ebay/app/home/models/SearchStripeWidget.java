/*
 * Base for home cards that show a stripe of ads from a search over the selected locations and the
 * stored search distance. Parameters are built once, then copied with a new origin and image flag
 * each time they are read. Stripe and item taps use LANDING_PAGE_STRIPE with images required, and
 * view-all uses SRP without. The controller is a StripeHomeLayout over a repository for those
 * parameters, kept in the shared adapter field and made on first use; newAdapter gets the recycler
 * adapter from it.
 */
package com.ebay.app.home.models;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.home.adapters.MaxAdsAdapter;
import com.ebay.app.home.layouts.HomeLayout;
import com.ebay.app.home.layouts.StripeHomeLayout;
import com.ebay.app.search.activities.WidgetAdDetailsActivity;
import com.ebay.app.search.browse.activities.BrowseAdListActivity;
import com.ebay.app.search.cache.SearchRepositoryCache;
import com.ebay.app.search.models.SearchOrigin;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;

/**
 * This class represents a widget for displaying an ad search result stripe.
 */
public abstract class SearchStripeWidget extends AdsFeedWidget {
    /**
     * Null until first resolved. This class never resets it, so locations and distance stay as
     * first read.
     */
    protected SearchParameters searchParameters;

    @Override
    public RecyclerView.Adapter createRecyclerAdapter(Context context) {
        return newAdapter(context);
    }

    @Override
    public HomeLayout createController(Context context) {
        return getController(context);
    }

    /**
     * Updates and returns the {@link SearchParameters} used by a search stripe widget.
     *
     * @param isOnlyShowImages If photo is preferred
     * @param searchOrigin     If the search is triggerd from home page or SRP
     * @return The search parameters for this widget.
     */
    protected SearchParameters resolveSearchParameters(boolean isOnlyShowImages, SearchOrigin searchOrigin) {
        // Only the first call reads location ids and the StateUtils distance. Later calls keep
        // them, so after a view-all call the stored parameters hold SRP and no image requirement
        // until the next stripe call sets them back.
        if (searchParameters == null) {
            searchParameters = new SearchParametersFactory.Builder()
                    .setLocationIds(LocationManager.getOrCreateInstance().getSelectedLocationIds())
                    .setRequireImages(isOnlyShowImages)
                    .setSearchOrigin(searchOrigin)
                    .setMaxDistance(new StateUtils().getSearchDistance())
                    .build();
        } else {
            searchParameters = new SearchParametersFactory.Builder(searchParameters)
                    .setRequireImages(isOnlyShowImages)
                    .setSearchOrigin(searchOrigin)
                    .build();
        }

        return searchParameters;
    }

    @Override
    public AdRepository getAdRepository() {
        // Builds a new cache on each call. The repository depends on the parameters just resolved,
        // which are switched back to the stripe origin.
        SearchRepositoryCache searchRepositoryCache = new SearchRepositoryCache();
        return searchRepositoryCache.getRepository(resolveSearchParameters(true, SearchOrigin.LANDING_PAGE_STRIPE));
    }

    public StripeHomeLayout getController(Context context) {
        if (adapter == null) {
            // The repository is fetched once, when the controller is first built. Later parameter
            // changes do not reach an existing controller.
            adapter = new StripeHomeLayout(context, getAdRepository());
        }

        return (StripeHomeLayout) adapter;
    }

    @Override
    public MaxAdsAdapter newAdapter(Context context) {
        return getController(context).createAdapter(this);
    }

    @Override
    public Class<?> getDetailsActivityClass() {
        return WidgetAdDetailsActivity.class;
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
    public Bundle getItemArgs(int position) {
        Bundle args = super.getItemArgs(position);
        args.putParcelable("search-parameters", resolveSearchParameters(true, SearchOrigin.LANDING_PAGE_STRIPE));
        return args;
    }
}
