/*
 * Fetches the category tree synchronously through ApiService, sending either "0" or the stored
 * ETag, and saves the response's ETag after each successful call.
 */
package com.ebay.app.common.categories;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.networking.ResponseSource;
import com.ebay.app.common.utils.ETagPrefs;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

class CategoryFetcher implements ResponseSource<Category> {

    private ApiService api;
    private ETagPrefs etagStore;

    CategoryFetcher() {
        this(ApiRepositoryImpl.getDefault(), new ETagPrefs());
    }

    CategoryFetcher(ApiService api, ETagPrefs etagStore) {
        this.api = api;
        this.etagStore = etagStore;
    }

    @Override
    public Response<Category> fetch(boolean fullRefresh) throws IOException {
        // A full refresh sends "0" in place of the stored ETag.
        String etag = fullRefresh ? "0" : etagStore.getCategoriesETag();
        Call<Category> call = api.getCategory(etag);
        // execute() blocks the calling thread and throws IOException on a network failure, which
        // propagates to the caller.
        Response<Category> response = call.execute();
        if (response != null && response.isSuccessful()) {
            // A successful response without an ETag header stores null. An unsuccessful response
            // is returned as is and leaves the stored ETag unchanged.
            etagStore.setCategoriesETag(response.headers().get("ETag"));
        }

        return response;
    }
}
