package com.ebay.app.search.cache;

import com.ebay.app.search.models.ExtendedSearchQuerySpec;
import com.ebay.app.search.models.SearchParameters;

/**
 * A convenience class to obtain a new SearchAdRepository, allowing for local logic to be applied at this level.
 * The class is not singleton. Treat it as a regular Java instance object.
 */
public class SearchRepositoryFactory {
    /**
     * Protected, so only this package or subclasses create it. Each SearchRepositoryCache holds
     * its own instance.
     */
    protected SearchRepositoryFactory() {
    }

    /**
     * Construct a new SearchAdRepository.
     */
    protected SearchAdRepository createRepository(SearchParameters parms) {
        return new SearchAdRepository(parms);
    }

    protected ExtendedSearchRequest createQueryRepository(SearchParameters parms, ExtendedSearchQuerySpec querySpec) {
        return new ExtendedSearchRequest(parms, querySpec);
    }
}
