/*
 * Keeps one SearchAdsDecorator per resolved set of search parameters in a static map shared by
 * every registry object. resolveLocation normalises the parameters first, so when a category is
 * allowed, searches that differ only in location ids reach the same entry. getSearchAds returns
 * the stored decorator or, after evicting entries to stay under a limit read from shared
 * preferences, creates and stores one. register replaces an entry and destroys the decorator it
 * replaced.
 */
package com.ebay.app.search.cache;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Registry of search ad repositories keyed by search parameters, shared by all instances
public class SearchAdsRegistry {

    /**
     * 50 is the initial capacity, the same number as the default limit in evictOldest.
     */
    private static final Map<SearchParameters,SearchAdsDecorator> registry
            = new ConcurrentHashMap<SearchParameters,SearchAdsDecorator>(50);

    private AppConfig config = AppConfig.instanceOf();
    private CategoryManager categoryProvider = CategoryManager.getInstance();

    public SearchAdsDecorator getSearchAds(SearchParameters searchParameters) {
        searchParameters = resolveLocation(searchParameters);
        // Lookup, eviction and creation run under one lock on the map, so two callers cannot
        // create two decorators for the same parameters.
        synchronized (registry) {
            SearchAdsDecorator searchAds = registry.get(searchParameters);
            if (searchAds != null) {
                return searchAds;
            }
            evictOldest();
            return createAndStore(searchParameters);
        }
    }

    public void register(SearchParameters searchParameters, SearchAdRepository repository) {
        searchParameters = resolveLocation(searchParameters);
        synchronized (registry) {
            // The replaced decorator is destroyed so it unregisters from its delegate.
            SearchAdsDecorator replaced = registry.put(searchParameters, new SearchAdsDecorator(searchParameters, repository));
            if (replaced != null) {
                replaced.destroy();
            }
        }
    }

    private SearchParameters resolveLocation(SearchParameters searchParameters) {
        // When the category is allowed, the location ids are replaced by one id from
        // LocationManager.
        if (needsLocation(searchParameters)) {
            // The current location id from LocationManager becomes the only location id.
            List<String> locationIds = MiscUtils.toSingletonList(LocationManager.getCurrentLocationId());
            SearchParametersFactory.Builder builder = new SearchParametersFactory.Builder(searchParameters);
            searchParameters = builder.setLocationIds(locationIds).build();
        }
        return searchParameters;
    }

    private boolean needsLocation(SearchParameters searchParameters) {
        String categoryIdString = searchParameters.getCategoryId();
        Category category = categoryProvider.getCategory(categoryIdString);
        return config.isCategoryAllowed(category);
    }


    private void evictOldest() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance());
        // The limit comes from the shared preferences key maxSearchResultRepositories, with 50 as
        // the default.
        int maxRepositoryCount = sharedPreferences.getInt("maxSearchResultRepositories", 50);

        synchronized (registry) {
            // Removes entries until there is room for the caller's new decorator: with a limit of
            // 50 and 50 entries, one is removed. The entry chosen is the first key the map's
            // iterator yields, and each removed decorator is destroyed.
            while (registry.size() >= maxRepositoryCount) {
                SearchAdsDecorator decorator = registry.remove(registry.keySet().iterator().next());
                decorator.destroy();
            }
        }
    }

    private SearchAdsDecorator createAndStore(SearchParameters searchParameters) {
        synchronized (registry) {
            SearchAdsDecorator searchAds = new SearchAdsDecorator(searchParameters);
            registry.put(searchParameters, searchAds);
            return searchAds;
        }
    }

    public void notifyAdsLoaded(SearchParameters oldParameters, SearchParameters newParameters, AdList ads) {
        // Redirect updates go to a new SearchRepositoryCache, not to the decorators held in this
        // registry.
        SearchRepositoryCache cache = new SearchRepositoryCache();
        cache.updateRepositoriesForRedirect(oldParameters, newParameters, ads);
    }



}
