/*
 * Fetches the total ad count for the current category in the selected locations, and animates it
 * on the browse card's holder. loadCount saves the search parameters, registers this object with
 * the shared histogram cache and starts the request. The cache then calls onHistogramLoaded, which
 * ignores any histogram that does not match the saved parameters. cancelLoad unregisters and
 * clears the parameters, so nothing arrives at the holder afterwards.
 */
package com.ebay.app.home.adapters.viewHolders.cards;

import android.os.Handler;
import android.os.Looper;

import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.home.adapters.viewHolders.BrowseCategoriesViewHolder;
import com.ebay.app.home.models.BrowseCtaCard;
import com.ebay.app.search.cache.SearchHistogramCache;
import com.ebay.app.search.models.SearchHistogram;
import com.ebay.app.search.models.SearchHistogramParameters;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;

/**
 * Loads the number of ads in all categories of the selected locations for the browse card, and
 * hands it to the card's holder to show.
 */
public class HistogramCountLoader implements SearchHistogramCache.HistogramListener {

    private final BrowseCategoriesViewHolder holder;
    /**
     * Results are posted to the main looper so that the holder's view animation runs on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a load is pending; onHistogramLoaded matches against it.
     */
    private SearchParameters parameters;

    public HistogramCountLoader(BrowseCategoriesViewHolder holder) {
        this.holder = holder;
    }

    public void loadCount(BrowseCtaCard card) {
        // Drops the earlier registration and parameters, so a histogram for the previous category
        // or location no longer matches.
        cancelLoad();
        parameters = new SearchParametersFactory.Builder()
                .setCategoryId(CategoryManager.getCurrentCategoryId())
                .setLocationIds(LocationManager.getOrCreateInstance().getSelectedLocationIds())
                .build();
        SearchHistogramCache.getInstance().addListener(this);
        SearchHistogramCache.getInstance().requestHistogram(parameters);
    }

    /**
     * Stops waiting for the count; a count that arrives later is not shown.
     */
    public void cancelLoad() {
        SearchHistogramCache.getInstance().removeListener(this);
        parameters = null;
    }

    @Override
    public void onHistogramLoaded(SearchHistogramParameters params, SearchHistogram histogram) {
        // Read once into a local, so the match check and the map lookup use the same parameters
        // even if cancelLoad clears the field meanwhile.
        SearchParameters current = parameters;
        if (current == null || !params.matchesSearchParameters(current)) {
            return;
        }
        // The histogram is keyed by category id. When the current category has no entry, nothing
        // is shown.
        Integer count = histogram.getMap().get(current.getCategoryId());
        if (count != null) {
            mainHandler.post(() -> holder.animateListingCount(count));
        }
    }

    /**
     * Errors and loading changes do not affect the card; it keeps what it already shows.
     */
    @Override
    public void onError(ApiError apiError) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }
}
