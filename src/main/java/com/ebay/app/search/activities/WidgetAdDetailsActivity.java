package com.ebay.app.search.activities;

import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.search.cache.SearchAdRepository;
import com.ebay.app.search.cache.SearchRepositoryCache;

/**
 * This activity represents the screen where the user can see all the available details regarding the ad they are viewing.
 */
public class WidgetAdDetailsActivity extends SearchAdDetailsActivity {

    @Override
    public AdRepository getRepository() {
        return buildRepository();
    }

    @Override
    public SearchAdRepository buildRepository() {
        // Reads from SearchRepositoryCache instead of SearchAdsRegistry, using the
        // searchParameters set in the parent's onCreate.
        return new SearchRepositoryCache().getRepository(searchParameters);
    }
}
