/*
 * Process-wide store that returns one ClusterAdListRepository per distinct search, creating it on
 * first request and holding at most 50.
 */
package com.ebay.app.search.map.repositories;

import java.util.LinkedHashMap;

public class ClusterAdRepositoryCache {
	private static final int CACHE_MAX_ENTRIES = 50;
	private static ClusterAdRepositoryCache instance;
	private static LinkedHashMap<ClusterAdSearchParameters, ClusterAdListRepository> cache;

	static {
		cache = new LinkedHashMap<>();
	}

	public synchronized static ClusterAdRepositoryCache getInstance() {
		if (instance == null) {
			instance = new ClusterAdRepositoryCache();
		}

		return instance;
	}

	public ClusterAdListRepository getOrCreate(ClusterAdSearchParameters searchParameters) {
		if (!cache.containsKey(searchParameters)) {
			cache.put(searchParameters, new ClusterAdListRepository(searchParameters));
			trimCache();
		}

		return cache.get(searchParameters);
	}

	private void trimCache() {
		while (cache.size() > 0 && cache.size() > CACHE_MAX_ENTRIES) {
			// The map keeps insertion order and get does not reorder it, so the oldest-created
			// repository is evicted first; the 51st new search drops the first one.
			cache.remove(cache.keySet().iterator().next());
		}
	}
}
