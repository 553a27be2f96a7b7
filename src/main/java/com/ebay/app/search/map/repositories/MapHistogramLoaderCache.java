/*
 * Process-wide store handing out one MapHistogramLoader per distinct MapSearchParameters, so a
 * repeated search reuses its loader's held markers; at most 10 loaders are kept.
 */
package com.ebay.app.search.map.repositories;

import com.ebay.app.search.map.models.MapSearchParameters;

import java.util.LinkedHashMap;

public class MapHistogramLoaderCache {
	private static final int CACHE_SIZE = 10;
	private static MapHistogramLoaderCache instance;
	private static LinkedHashMap<MapSearchParameters, MapHistogramLoader> cache;

	static {
		cache = new LinkedHashMap<>();
	}

	public synchronized static MapHistogramLoaderCache getInstance() {
		if (instance == null) {
			instance = new MapHistogramLoaderCache();
		}

		return instance;
	}

	public MapHistogramLoader getOrCreate(MapSearchParameters searchParameters) {
		if (!cache.containsKey(searchParameters)) {
			cache.put(searchParameters, new MapHistogramLoader(searchParameters));
			trimCache();
		}

		return cache.get(searchParameters);
	}

	private void trimCache() {
		while (cache.size() > 0 && cache.size() > CACHE_SIZE) {
			// Insertion order decides eviction, so adding an 11th search removes the loader
			// created first from the map.
			cache.remove(cache.keySet().iterator().next());
		}
	}
}
