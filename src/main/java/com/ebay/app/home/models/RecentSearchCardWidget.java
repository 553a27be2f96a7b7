/*
 * Home card showing ads for the user's most recent search, taken as the first entry of
 * RecentSearchManager's list. The search is cached in recentSearch and its parameters in
 * searchParameters. resolveSearchParameters copies those parameters with the requested origin and
 * image flag. subscribeAds compares the cached search with the current first entry; if they
 * differ, it clears both caches and the controller so a TriptychHomeLayout is rebuilt for the new
 * search. When there is no recent search, or the EnableRecentSearch preference is false, getState,
 * updateState and subscribeAds yield SKIP and newAdapter returns null.
 */
package com.ebay.app.home.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.home.adapters.MaxAdsAdapter;
import com.ebay.app.home.layouts.HomeLayout;
import com.ebay.app.home.layouts.TriptychHomeLayout;
import com.ebay.app.search.activities.SearchAdListActivity;
import com.ebay.app.search.activities.WidgetAdDetailsActivity;
import com.ebay.app.search.cache.SearchAdRepository;
import com.ebay.app.search.cache.SearchRepositoryCache;
import com.ebay.app.search.models.SearchOrigin;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.app.search.recentSearch.cache.RecentSearchManager;
import com.ebay.app.search.recentSearch.models.RecentSearch;
import com.ebay.core.logging.StringUtils;

import java.util.List;

/**
 * Most Recent Search Card
 */
public class RecentSearchCardWidget extends AdsFeedWidget {

    /**
     * Most recent search seen. It is null until loaded or after being found stale, and it stays
     * set while the feature is disabled, because the preference is applied only on return.
     */
    private RecentSearch recentSearch;
    private SearchParameters searchParameters;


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
     * Returns the cached most recent search, or null if recent searches are disabled.
     */
    public RecentSearch getRecentSearch() {
        // The list is reloaded only when nothing is cached. The parameters are cleared first so
        // they get rebuilt from the new search. An empty list leaves recentSearch null.
        if (this.recentSearch == null) {
            // Clear cached search parameters if there is new recent search
            searchParameters = null;
            List<RecentSearch> recentSearches = RecentSearchManager.getInstance().getRecentSearchesCopy();
            // Get the most recent one
            if (!recentSearches.isEmpty()) {
                this.recentSearch = recentSearches.get(0);
            }
        }

        // The preference is read on every call and defaults to true when unset.
        return isRecentSearchEnabled() ? this.recentSearch : null;
    }

    private boolean isRecentSearchStale() {
        List<RecentSearch> recentSearches = RecentSearchManager.getInstance().getRecentSearchesCopy();
        // The search is stale only when one is cached, the list is non-empty and its first entry
        // differs by equals. An empty list is not treated as stale.
        return this.recentSearch != null && !recentSearches.isEmpty() && !this.recentSearch.equals(recentSearches.get(0));
    }

    protected SearchParameters resolveSearchParameters(boolean isOnlyShowImages, SearchOrigin searchOrigin) {
        // The parameters are seeded from the recent search only when none are cached. After that,
        // each call rebuilds from the previous result.
        if (getRecentSearch() != null && searchParameters == null)
            searchParameters = getRecentSearch().getSearchParameters();
        assert searchParameters != null;
        // Images are required if the original search required them or the caller asks. For
        // example, a view-all call passing false still requires images when the recent search did.
        searchParameters =
                new SearchParametersFactory.Builder(searchParameters)
                        .setSearchOrigin(searchOrigin)
                        .setRequireImages(requiresImages() || isOnlyShowImages)
                        .build();

        return searchParameters;
    }

    private boolean requiresImages() {
        RecentSearch recentSearch = getRecentSearch();
        if (recentSearch != null) {
            return recentSearch.getSearchParameters().isRequireImages();
        }
        return false;
    }

    /**
     * Returns the ad repository for this card's search parameters.
     *
     * @return The repository from a new {@link SearchRepositoryCache}.
     */
    public SearchAdRepository createSearchStripe() {
        SearchRepositoryCache searchRepositoryCache = new SearchRepositoryCache();
        // Unlike the near-location card, caching is left as the repository provides it.
        return searchRepositoryCache.getRepository(resolveSearchParameters(true, SearchOrigin.LANDING_PAGE_STRIPE));
    }

    @Override
    protected void subscribeAds() {
        // getRecentSearch loads the search if needed, so the staleness check runs against a loaded
        // value.
        if (getRecentSearch() != null) {
            if (isRecentSearchStale()) {
                // Clearing recentSearch makes the next getRecentSearch reload the new first entry.
                // The updateState call just below already triggers that reload through its own
                // getRecentSearch check.
                this.recentSearch = null;
                this.searchParameters = null;
                this.adapter = null;
                updateState(State.LOADING);
            }
            super.subscribeAds();
        } else {
            updateState(State.SKIP);
        }
    }

    @Override
    protected void unsubscribeAds() {
        if (getRecentSearch() != null) {
            super.unsubscribeAds();
        }
    }

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.MOST_RECENT_SEARCH_CARD;
    }

    @Override
    public String getTrackingName() {
        return "MostRecentSearchCard";
    }

    @Override
    public String getTitle(Context context) {
        SearchParameters searchParameters =
                resolveSearchParameters(true, SearchOrigin.LANDING_PAGE_STRIPE);

        String keywords = searchParameters.getKeyword();
        // With no keyword, the header shows the name of the search's category instead.
        if (StringUtils.isBlank(keywords)) {
            Category category = CategoryManager.getInstance().getCategory(searchParameters.getCategoryId());
            return String.format(context.getResources().getString(R.string.gg_recent_search_card_header),
                    category.getName());
        }

        return String.format(context.getResources().getString(R.string.gg_recent_search_card_header),
                keywords);
    }

    @Override
    public String getViewAllText(Context context) {
        return context.getResources().getString(R.string.stripe_view_all);
    }

    public TriptychHomeLayout getController(Context context) {
        if (adapter == null) {
            // The controller lives in the shared adapter field. The stale check in subscribeAds
            // nulls it, so this builds a new one for the new search.
            adapter = new TriptychHomeLayout(context, createSearchStripe());
        }

        return (TriptychHomeLayout) adapter;
    }

    @Override
    public MaxAdsAdapter newAdapter(Context context) {
        // Returns null rather than an adapter when there is no enabled recent search.
        return getRecentSearch() != null ? getController(context).createTriptychAdapter(this) : null;
    }

    @Override
    public Bundle getItemArgs(int position) {
        Bundle args = super.getItemArgs(position);
        args.putParcelable("search-parameters", resolveSearchParameters(true, SearchOrigin.LANDING_PAGE_STRIPE));
        return args;
    }

    @Override
    protected int getAdsThreshold() {
        return 3;
    }

    @Override
    public Class getDetailsActivityClass() {
        return WidgetAdDetailsActivity.class;
    }

    @Override
    public Bundle getArgs() {
        Bundle args = super.getArgs();
        args.putParcelable("search-parameters", resolveSearchParameters(false, SearchOrigin.SRP));
        return args;
    }

    @Override
    protected Class getListActivityClass() {
        return SearchAdListActivity.class;
    }


    @Override
    public void updateState(State newState) {
        // Reset state if there is no recent search
        State state = getRecentSearch() == null ? State.SKIP : newState;
        super.updateState(state);
    }


    @Override
    public State getState() {
        return getRecentSearch() != null ? super.getState() : State.SKIP;
    }

    private boolean isRecentSearchEnabled() {
        // Reads the app-wide default preferences through AppInstance rather than through a
        // passed-in context.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance());
        return prefs.getBoolean("EnableRecentSearch", true);
    }
}
