package com.ebay.app.search.cache;

import android.preference.PreferenceManager;

import androidx.core.util.Pair;

import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.search.models.ExtendedSearchQuerySpec;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A SearchAdRepository caching class used to enable the persistence of SearchAdRepository batches between user interactions. The cache is
 * not singleton, but rather users will often benefit from a common cache of these repositories.
 *
 */
public class SearchRepositoryCache {

    /**
     * Cached repositories together with the search parameters they were created for.
     */
    private static final List<Pair<SearchParameters, SearchAdRepository>> repositoryCache = new ArrayList<>(50);

    /**
     * Static, so all cache instances share it. Compound get-then-put and eviction steps still lock
     * it explicitly.
     */
    private static final Map<SearchParameters, ExtendedSearchRequest> queryCache = new ConcurrentHashMap<>(50);

    private SearchRepositoryFactory factory = new SearchRepositoryFactory();

    private AppConfig config;
    private CategoryManager categoryManager;

    public SearchRepositoryCache() {
        this.config = AppConfig.instanceOf();
        this.categoryManager = CategoryManager.getInstance();
    }

    /**
     * Obtain a SearchAdRepository for issuing search requests
     *
     * @param params
     * @return SearchAdRepository An up to date SearchAdRepository modified only by the updating of paginated page views
     */
    public SearchAdRepository getRepository(SearchParameters params) {
        // The key is normalised before lookup so it matches the key stored by
        // createSearchRepository.
        params = applyLocationIds(params);

        // Lookup, eviction and creation share one lock, so two callers cannot create separate
        // repositories for equal parameters.
        synchronized (repositoryCache) {
            SearchAdRepository repo = findRepository(params);
            if (repo != null) {
                return repo;
            } else {
                evictOldRepositories();
                return createSearchRepository(params);
            }
        }
    }

    /**
     * Replaces a repository with one newly constructed by redirection
     *
     * @param originalParameters The latest search parameters that the repository was constructed with
     * @param newRepository The new repository that was constructed from the redirected search parameters and AdList
     */
    public void replaceRepository(SearchParameters originalParameters, SearchAdRepository newRepository) {
        // The same normalisation as getRepository is applied, or equals would miss the stored key.
        originalParameters = applyLocationIds(originalParameters);

        synchronized (repositoryCache) {
            // Replace old repository.
            for (int i=0; i<repositoryCache.size(); i++) {
                Pair<SearchParameters, SearchAdRepository> entry = repositoryCache.get(i);
                if (entry.first.equals(originalParameters)) {
                    // Without a matching entry nothing is replaced, and newRepository is not
                    // added.
                    repositoryCache.set(i, new Pair<>(originalParameters, newRepository));
                    return;
                }
            }
        }
    }

    public void clearAll() {
        synchronized (repositoryCache) {
            // Clear the cache.
            repositoryCache.clear();
        }
        // The two caches are cleared under separate locks, one after the other, not atomically.
        synchronized (queryCache) {
            queryCache.clear();
        }
    }

    private SearchAdRepository findRepository(SearchParameters params) {
        for (Pair<SearchParameters, SearchAdRepository> pair : repositoryCache) {
            if (pair.first.equals(params))
                return pair.second;
        }
        return null;
    }

    private SearchParameters applyLocationIds(SearchParameters params) {
        // For allowed categories the location ids are replaced by the single current location.
        if (shouldUseUserLocation(params)) {
            return new SearchParametersFactory.Builder(params)
                    .setLocationIds(MiscUtils.toSingletonList(LocationManager.getCurrentLocationId()))
                    .build();
        }

        return params;
    }

    private boolean shouldUseUserLocation(SearchParameters searchParameters) {
        String categoryId = searchParameters.getCategoryId();
        Category category = categoryManager.getCategoryById(categoryId);
        return config.isCategoryAllowed(category);
    }

    /**
     * This currently removes the first entry. Not accurate as a least recently used cache but will suffice for the time being.
     */
    private void evictOldRepositories() {
        // Crude method of limiting number of cached repositories
        // Prevents too many cached feeds
        int maxCacheSize = PreferenceManager.getDefaultSharedPreferences(AppInstance.getContext()).getInt("maxSearchResultRepositories", 50);

        synchronized (repositoryCache) {
            // Entries are removed oldest-added first until there is room for one more. Lowering
            // the limit from 50 to 10 removes 41 entries, leaving 9 before the add.
            while (repositoryCache.size() >= maxCacheSize) {
                Pair<SearchParameters, SearchAdRepository> pair = repositoryCache.remove(0);
                if (pair != null && pair.second != null)
                    pair.second.destroy();
            }
        }

        synchronized (queryCache) {
            // ConcurrentHashMap iteration order is unspecified, so an arbitrary spec is dropped
            // rather than the oldest.
            while (queryCache.size() >= maxCacheSize) {
                Iterator <SearchParameters> queryCacheKeys = queryCache.keySet().iterator();
                queryCache.remove(queryCacheKeys.next());
            }
        }
    }

    /**
     * Constructs a new SearchAdRepository for the given SearchParameters and stores both in this cache.
     *
     * @param params  - the SearchParameters which control subsequent paginated ad requests
     * @return SearchAdRepository The newly created SearchAdRepository
     */
    private SearchAdRepository createSearchRepository(SearchParameters params) {
        // Reentrant with the callers' lock on the same list.
        synchronized (repositoryCache) {
            SearchAdRepository repository = factory.createRepository(params);

            repositoryCache.add(new Pair<>(params, repository));

            return repository;
        }
    }

    /**
     * Drops the repositories for the old parameters and loads the redirected list into the repository
     * for the new parameters, creating that repository if needed.
     *
     * @param oldParams the search parameters before the redirect
     * @param newParams the updated search parameters
     * @param newList the AdList received from the server in response to the search redirect.
     */
    public void updateRepositoriesForRedirect(SearchParameters oldParams, SearchParameters newParams, AdList newList) {
        // The same normalisation as getRepository is applied, so stored keys match.
        oldParams = applyLocationIds(oldParams);
        newParams = applyLocationIds(newParams);
        synchronized (repositoryCache) {
            // Get rid of the old repository
            Iterator<Pair<SearchParameters, SearchAdRepository>> iterator = repositoryCache.iterator();
            while (iterator.hasNext()) {
                Pair<SearchParameters, SearchAdRepository> pair = iterator.next();
                // Every entry keyed by the old parameters is dropped.
                if (pair.first.equals(oldParams)) {
                    iterator.remove();
                }
            }

            boolean repositoryFound = false;

            for (Pair<SearchParameters, SearchAdRepository> pair : repositoryCache) {
                // Every entry matching the new parameters is refreshed, not just the first.
                if (pair.first.equals(newParams)) {
                    // Already have exact repository, refresh it with new list.
                    repositoryFound = true;
                    pair.second.onAdListLoaded(newList);
                }
            }

            if (!repositoryFound) {
                // Create new repository if necessary
                SearchAdRepository repository = createSearchRepository(newParams);
                repository.onAdListLoaded(newList);
            }
        }
    }
    
    /**
     * Creates a query repository for the given search parameters and spec and caches it.
     */
    public ExtendedSearchRequest cacheQueryRepository(SearchParameters params, ExtendedSearchQuerySpec querySpec) {
        synchronized (queryCache) {
            ExtendedSearchRequest queryRepository = factory.createQueryRepository(params, querySpec);
            // put replaces any spec already cached for these parameters.
            queryCache.put(params, queryRepository);

            return queryRepository;
        }
    }

    /**
     * Returns a cached ExtendedSearchRequest for a given search parameters set
     * or creates a new one.
     *
     * @param params The search parameters for which the ExtendedSearchRequest is to be retrieved.
     * @param querySpec Specifies properties contained in the repository response
     */
    public ExtendedSearchRequest getOrCreateQueryRepository(SearchParameters params, ExtendedSearchQuerySpec querySpec) {
        synchronized (queryCache) {
            // The check and the create share the lock, so concurrent callers get the same request.
            ExtendedSearchRequest queryRepository = queryCache.get(params);
            if (queryRepository == null) {
                return cacheQueryRepository(params, querySpec);
            } else {
                return queryRepository;
            }
        }
    }
}
