/*
 * Starts map marker loads for a viewport and relays marker search states as map search events.
 * search cancels the loader left in request by the previous call, takes the loader for the given
 * parameters from a shared cache, and asks it for markers between the two corners. onEvent turns
 * each MarkerSearchState it receives into a MapSearchEvent on the default EventBus.
 */
package com.ebay.app.search.mapsearch;

import com.ebay.app.search.map.models.MapMarker;
import com.ebay.app.search.map.models.MapSearchParameters;
import com.ebay.app.search.map.repositories.MapHistogramLoader;
import com.ebay.app.search.map.repositories.MapHistogramLoaderCache;
import com.ebay.app.search.map.state.MarkerSearchState;
import com.google.android.gms.maps.model.LatLng;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.ebay.app.search.mapsearch.events.MapSearchEvent;

public class MapSearchController {

    /**
     * Loader of the latest search; null until search is first called, so cancel before that does
     * nothing.
     */
    private MapHistogramLoader request;

    public void search(MapSearchParameters searchParams,
                       LatLng northeast, LatLng southwest) {
        // The earlier loader is cancelled first; the cache may hand back that same loader, which
        // is then asked to load again.
        cancel();
        request = MapHistogramLoaderCache.getInstance().getOrCreate(searchParams);
        request.loadMarkers(northeast, southwest);
    }

    public void cancel() {
        cancelPendingSearch();
    }

    private void cancelPendingSearch() {
        if (request != null)
            request.cancelRequest();
    }

    /**
     * EventBus calls this only while this object is registered; the marker and parameters are
     * republished unchanged.
     */
    @Subscribe
    public void onEvent(MarkerSearchState markerSearchState) {
        MapMarker marker = markerSearchState.getMarker();
        MapSearchParameters searchParameters = markerSearchState.getSearchParameters();
        EventBus.getDefault().post(new MapSearchEvent(marker, searchParameters));
    }

}
