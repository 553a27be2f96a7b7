/*
 * Fetches the location tree through ApiService for the ResponseSource contract, sending the stored
 * locations ETag with each request and saving the ETag from each successful response so the next
 * call reuses it.
 */
package com.ebay.app.common.location;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.networking.ResponseSource;
import com.ebay.app.common.utils.ETagPrefs;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

class LocationFetcher implements ResponseSource<Location> {
    private ApiService api;
    private ETagPrefs etagStore;

    LocationFetcher() {
        this(ApiRepositoryImpl.getDefault(), new ETagPrefs());
    }

    LocationFetcher(ApiService api, ETagPrefs etagStore) {
        this.api = api;
        this.etagStore = etagStore;
    }

    @Override
    public Response<Location> fetch(boolean forceReload) throws IOException {
        // A forced reload sends "0" in place of the stored ETag.
        Call<Location> call = api.getLocation(forceReload ? "0" : etagStore.getLocationsETag());
        Response<Location> response = call.execute();

        // A failed response leaves the stored ETag unchanged.
        if (response.isSuccessful())
            etagStore.setLocationsETag(response.headers().get("ETag"));

        return response;
    }
}
