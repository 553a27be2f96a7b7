/*
 * Loads map markers for a visible area and publishes them on the default EventBus. loadMarkers
 * first posts the area's geohash cells and any markers already held for them. It then sends one
 * histogram request from the executor and, on success, posts a marker for each requested cell,
 * with zero-count markers filling the gaps. A generation counter shared with cancelRequest lets a
 * cancel that comes before the call exists still stop it.
 */
package com.ebay.app.search.map.repositories;

import com.ebay.app.common.analytics.CrashReportingTracker;
import com.ebay.app.common.exceptions.ApiSpecificationException;
import com.ebay.app.common.networking.PapiServiceFactory;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.search.map.geohash.GeoHashEncoder;
import com.ebay.app.search.map.models.MapHistogram;
import com.ebay.app.search.map.models.MapMarker;
import com.ebay.app.search.map.models.MapSearchParameters;
import com.ebay.app.search.map.state.GeoHashSetHolder;
import com.ebay.app.search.map.state.LoadingFinishedState;
import com.ebay.app.search.map.state.LoadingStartedState;
import com.ebay.app.search.map.state.MarkerSearchState;
import com.ebay.app.search.map.state.NetworkResultHolder;
import com.google.android.gms.maps.model.LatLng;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Call;

public class MapHistogramLoader {
	private Call<MapHistogram> histogramCall;
	private PapiServiceFactory apiService;
	private GeoHashEncoder geohashHelper;
	private Executor executor;
	private LinkedHashMap<String, MapMarker> markersByGeohash;
	private MapSearchParameters searchParameters;
	/**
	 * Bumped by cancelRequest; each load captures it up front and compares it later to learn
	 * whether a cancel happened meanwhile.
	 */
	private volatile int requestGeneration;

	public MapHistogramLoader(MapSearchParameters searchParameters, Executor executor, PapiServiceFactory apiService, GeoHashEncoder geohashHelper) {
		this.markersByGeohash = new LinkedHashMap<>();

		this.searchParameters = searchParameters;
		this.executor = executor;
		this.apiService = apiService;
		this.geohashHelper = geohashHelper;
	}

	public MapHistogramLoader(MapSearchParameters searchParameters) {
		this(searchParameters, Executors.newSingleThreadExecutor(), new PapiServiceFactory(), new GeoHashEncoder());
	}

	public void loadMarkers(final LatLng southwest, final LatLng northeast) {
		final Set<String> geohashes = geohashesForArea(southwest, northeast, searchParameters.markerGeohashPrecision);
		final int generation = requestGeneration;

		// Posted on the caller's thread before the request is queued, so listeners can draw known
		// cells before the network answers.
		postAreasLoading(geohashes);
		emitCachedMarkers(geohashes);

		executor.execute(new Runnable() {
			@Override
			public void run() {
				postLoadingStarted();

				// The request corners use precision 12, independent of the marker precision used
				// for the area cells.
				String swGeohash = geohashHelper.encode(southwest.latitude, southwest.longitude, 12);
				String neGeohash = geohashHelper.encode(northeast.latitude, northeast.longitude, 12);

				// Assigned on the executor thread. A call whose search was cancelled before this
				// point is cancelled here instead.
				final Call<MapHistogram> call = apiService
						.createPapiService()
						.getMapHistogram(
								searchParameters.markerGeohashPrecision,
								searchParameters.categoryId,
								searchParameters.keywords,
								swGeohash,
								neGeohash
						);

				// This lock is shared with cancelRequest and clearCall. If the generation changed
				// after loadMarkers began, a cancel already happened and this call is cancelled;
				// otherwise it is stored so that a later cancel can reach it.
				synchronized (MapHistogramLoader.this) {
					if (generation != requestGeneration) {
						call.cancel();
					} else {
						histogramCall = call;
					}
				}

				call.enqueue(new SimpleApiCallback<MapHistogram>() {
					@Override
					public void onSuccess(MapHistogram mapHistogram) {
						onHistogramLoaded(mapHistogram);
					}

					public void onHistogramLoaded(MapHistogram histogram) {
						// Clears histogramCall only if it still holds this call, so an older
						// request that finishes cannot drop the handle of a newer one.
						clearCall(call);
						postLoadingFinished();
						handleHistogram(histogram, geohashes);
					}

					@Override
					public void onFail(ApiError error) {
						clearCall(call);
						postLoadingFinished();
						postError(error);
					}
				});
			}
		});
	}

	private synchronized void clearCall(Call<MapHistogram> call) {
		if (histogramCall == call) {
			histogramCall = null;
		}
	}

	private void postAreasLoading(Set<String> areaGeohashes) {
		EventBus.getDefault().post(new GeoHashSetHolder(areaGeohashes));
	}

	private void emitCachedMarkers(Set<String> areaGeohashes) {
		for (final String geohash : areaGeohashes) {
			if (markersByGeohash.containsKey(geohash)) {
				postMarkerUpdated(markersByGeohash.get(geohash));
			}
		}
	}

	private Set<String> geohashesForArea(LatLng a, LatLng b, int precision) {
		return geohashHelper.getGeoHashesInBounds(a, b, precision);
	}

	/**
	 * A null root or a null marker list is logged as a specification error and nothing is posted.
	 * Otherwise each requested cell gets one post: for cells {a,b,c} with server markers for a and
	 * c, those two are posted plus a zero-count marker for b. Server markers outside the requested
	 * cells are ignored.
	 */
	private void handleHistogram(MapHistogram histogram, Set<String> areaGeohashes) {
		Map<String, MapMarker> emptyMarkers = new HashMap<>();

		if (histogram == null) {
			reportError("root element is null");
			return;
		}

		if (histogram.markers == null) {
			reportError("markers element is null");
			return;
		}

		for (MapMarker marker : histogram.markers) {
			// Keyed by areaGeohash, so if two server markers share a cell, the later one wins.
			emptyMarkers.put(marker.areaGeohash, marker);
		}

		for (String areaGeohash : areaGeohashes) {
			MapMarker marker;

			if (emptyMarkers.containsKey(areaGeohash)) {
				marker = emptyMarkers.get(areaGeohash);
			} else {
				marker = new MapMarker();
				marker.areaGeohash = areaGeohash;
				// A synthesized marker uses its area cell as its position geohash.
				marker.markerGeohash = areaGeohash;
				marker.count = 0;
			}
			markersByGeohash.put(marker.areaGeohash, marker);
			postMarkerUpdated(marker);
		}
		trimMarkers();
	}

	private void reportError(String message) {
		CrashReportingTracker.INSTANCE.logException(new ApiSpecificationException("mapHistogram", message));
	}

	private void trimMarkers() {
		// Keeps at most 10000 markers, evicting by insertion order; re-putting an existing key
		// keeps its original position, so a refreshed marker can still be among the first evicted.
		while(markersByGeohash.size() > 10000) {
			markersByGeohash.remove(markersByGeohash.entrySet().iterator().next().getKey());
		}
	}

	private void postError(ApiError error) {
		EventBus.getDefault().post(new NetworkResultHolder(error));
	}

	private void postLoadingStarted() {
		EventBus.getDefault().post(new LoadingStartedState());
	}

	private void postLoadingFinished() {
		EventBus.getDefault().post(new LoadingFinishedState());
	}

	private void postMarkerUpdated(MapMarker marker) {
		EventBus.getDefault().post(new MarkerSearchState(searchParameters, marker));
	}

	/**
	 * Incrementing under the lock covers both timings: a call already stored is cancelled here,
	 * and one still being built is cancelled by the generation check in loadMarkers.
	 */
	public void cancelRequest() {
		synchronized (this) {
			requestGeneration++;
			if (histogramCall != null) {
				histogramCall.cancel();
				histogramCall = null;
			}
		}
	}
}
