/*
 * Runs one extended search for the parent's search parameters and adds the spec's nearby flag and
 * zoom type to the request parameters built by SearchAdRepository. ExtendedSearchAdRepository gets
 * it through the repository cache and loads from it when an extended spec is set.
 */
package com.ebay.app.search.cache;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.profile.TaskQueue;
import com.ebay.app.search.models.ExtendedSearchQuerySpec;
import com.ebay.app.search.models.SearchParameters;

import java.util.Map;

class ExtendedSearchRequest extends SearchAdRepository {

    private ExtendedSearchQuerySpec mSpec;

    private ExtendedSearchRequest(SearchParameters searchParameters, ExtendedSearchQuerySpec querySpec, TaskQueue taskQueue, ApiService api) {
        super(searchParameters, taskQueue, api, AppConfig.instanceOf());
        mSpec = querySpec;
    }

    ExtendedSearchRequest(SearchParameters searchParameters, ExtendedSearchQuerySpec querySpec) {
        this(searchParameters, querySpec, new TaskQueue(), ApiRepositoryImpl.getDefault());
    }

    @Override
    protected Map<String, String> buildRequestParams(SearchParameters searchParameters)
    {
        final Map<String, String> mapFromSearchParams = super.buildRequestParams(searchParameters);
        // The flag is sent as the string true or false. mSpec is read here, so it must be set
        // before parameters are built.
        mapFromSearchParams.put("nearby", String.valueOf(mSpec.isNearby()));
        mapFromSearchParams.put("zoomType", mSpec.getZoomType());
        return mapFromSearchParams;
    }

    @Override
    protected boolean shouldCacheSpec() {
        // Returns false, as ExtendedSearchAdRepository does.
        return false;
    }

    @Override
    public boolean shouldLoadMore() {
        return false;
    }
}
