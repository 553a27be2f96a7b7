package com.ebay.app.search.activities;

import android.os.Bundle;

import com.ebay.app.common.adDetails.activities.VipAdDetailsActivity;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.search.cache.SearchAdRepository;
import com.ebay.app.search.cache.SearchAdsRegistry;
import com.ebay.app.search.models.SearchParameters;

/**
 * This activity represents the screen where the user can see all the available details regarding the ad they are viewing.
 */
public class SearchAdDetailsActivity extends VipAdDetailsActivity {

    protected SearchParameters searchParameters;

    /**
     * Returns the repository of the searched ads.
     */
    @Override
    public AdRepository getRepository() {
        // Builds a new repository on every call.
        return buildRepository();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the field is already set if getRepository is called during
        // base creation.
        searchParameters = getArguments().getParcelable("search-parameters");
        super.onCreate(savedInstanceState);
    }

    public SearchAdRepository buildRepository() {
        return new SearchAdsRegistry().getSearchAds(searchParameters);
    }
}
