package com.ebay.app.common.location.cache;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.utils.DbThreadGuard;
import com.ebay.core.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A cache of {@link Location} objects indexed by name.
 * <p>
 * This cache is designed to support partial name searches for faster and more accurate location searches for the user.
 * The search results are case-insensitive and do not handle mispellings.
 */
public class LocationSearchCache {
    private static final String logTag = Logger.tagFor(LocationSearchCache.class);

    private static LocationSearchCache instance;
    private Set<SearchCallback> searchListeners;
    private Set<SearchCallback> resultListeners;
    private Executor executor;
    private Map<String, List<Location>> locationsByQuery;
    private SortedMap<String, Set<Location>> locationIndex;
    private boolean ready;


    public LocationSearchCache() {
        this(Executors.newSingleThreadExecutor());
    }

    public LocationSearchCache(Executor executor) {
        searchListeners = Collections.synchronizedSet(
                Collections.newSetFromMap(new ConcurrentHashMap<SearchCallback, Boolean>()));
        resultListeners = Collections.synchronizedSet(
                Collections.newSetFromMap(new ConcurrentHashMap<SearchCallback, Boolean>()));
        ready = false;
        this.executor = executor;
        locationsByQuery = new HashMap<>();
        locationIndex = new TreeMap<>();
    }

    public static LocationSearchCache getInstance() {
        if (null == instance) {
            instance = new LocationSearchCache();
        }
        return instance;
    }

    /**
     * Search for locations whose name contains the specified query.
     *
     * @param query The query to search by
     */
    public void search(String query) {
        String normalizedQuery = normalize(query);
        // A cache hit notifies listeners on the calling thread. A miss notifies them later from
        // the executor thread.
        boolean cached;
        List<Location> results;
        synchronized (this) {
            cached = locationsByQuery.containsKey(normalizedQuery);
            results = locationsByQuery.get(normalizedQuery);
        }
        if (cached) {
            notifyListeners(query, results);
        } else {
            searchAsync(query);
        }
    }

    /**
     * Store the query and results. This method will filter the results before they are stored and passed to listeners.
     *
     * @param query   The query to sotre
     * @param results The {@link List} of results for the query
     */
    public synchronized void storeResults(String query, List<Location> results) {
        // Results are sorted in place, so the list must be modifiable. The cache is keyed by the
        // normalized query, but listeners receive the query as typed.
        String normalizedQuery = normalize(query);
        Collections.sort(results, new Location.AlphabeticalComparator());
        List<Location> filteredLocations = AppConfig.instanceOf().getLocationConfig()
                .filterLocations(normalizedQuery, results);
        locationsByQuery.put(normalizedQuery, filteredLocations);
        notifyListeners(query, filteredLocations);
    }

    /**
     * Add a {@link SearchCallback} instance that will be notified anytime a new set of results has finished.
     *
     * @param cb The {@link SearchCallback} instance to notify
     */
    public void addSearchListener(SearchCallback cb) {
        if (!searchListeners.contains(cb)) {
            searchListeners.add(cb);
        }
    }

    /**
     * Add a {@link SearchCallback} instance that will be notified of the new results then removed immediately afterward.
     *
     * @param cb The {@link SearchCallback} instance to notify
     */
    public void addResultListener(SearchCallback cb) {
        if (!resultListeners.contains(cb)) {
            resultListeners.add(cb);
        }
    }

    /**
     * Remove a listener from either list
     *
     * @param cb The {@link SearchCallback} instance to remove from either list
     */
    public void removeListener(SearchCallback cb) {
        if (searchListeners.contains(cb)) {
            searchListeners.remove(cb);
        }
        if (resultListeners.contains(cb)) {
            resultListeners.remove(cb);
        }
    }

    public void onLocationManagerChanged(LocationManager locationManager2) {
        Location topLocation = locationManager2.getCurrentItem();
        refreshIndex(topLocation);
    }

    /**
     * Runs on the executor, so searches queued after this one see the new index. Cached results
     * are dropped because they point into the previous tree.
     */
    public void refreshIndex(final Location location) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ready = false;
                synchronized (LocationSearchCache.this) {
                    locationsByQuery = new HashMap<>();
                }
                locationIndex = buildIndex(location);
                ready = true;
            }
        });
    }

    private void searchAsync(final String query) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.logInfo(getLogTag(), "location search start " + (new Date().getTime()));
                // Until the first refresh has finished, a search is dropped: nothing is stored and
                // no listener is called.
                if (ready) {
                    List<Location> foundLocations = findLocations(query);
                    storeResults(query, foundLocations);
                }
            }
        });
    }

    private void notifyListeners(String query, List<Location> location) {
        Logger.logInfo(getLogTag(), "location search end " + (new Date().getTime()));

        for (SearchCallback cb : searchListeners) {
            cb.onSearchComplete(query, location);
        }

        for (SearchCallback cb : resultListeners) {
            cb.onSearchComplete(query, location);
        }

        // Result listeners are one-shot: they are cleared after every notification, whether or not
        // it came from the cache.
        resultListeners.clear();
    }

    private SortedMap<String, Set<Location>> buildIndex(Location location) {
        DbThreadGuard.checkNotOnMainThread();

        SortedMap<String, Set<Location>> index = new TreeMap<>();
        return indexLocation(location, index);
    }

    private SortedMap<String, Set<Location>> indexLocation(Location location, SortedMap<String, Set<Location>> index) {
        if (null != location.getName()) {
            index = indexName(normalize(location.getName()), location, index);
        }
        for (Location child : location.getChildren()) {
            index = indexLocation(child, index);
        }
        return index;
    }

    private SortedMap<String, Set<Location>> indexName(String name, Location location,
                                                       SortedMap<String, Set<Location>> index) {
        addToIndex(name, location, index);
        // Each word suffix is indexed as well. "new york city" is stored under "new york city",
        // "york city" and "city", so the prefix "york" finds it.
        String[] split = name.split("\\s", 2);
        if (split.length > 1) {
            return indexName(split[1], location, index);
        } else {
            return index;
        }
    }

    /**
     * Adds a location to the index using the passed in name.
     *
     * @param name     The name to index by.
     * @param location The {@link Location} instance to index.
     * @param index    The index to add to.
     */
    private void addToIndex(String name, Location location, SortedMap<String, Set<Location>> index) {
        // Sets keep a location once per key even if it is indexed under that key again.
        if (index.containsKey(name)) {
            index.get(name).add(location);
        } else {
            index.put(name, new HashSet<>(Collections.singletonList(location)));
        }
    }

    public List<Location> findLocations(String query) {
        DbThreadGuard.checkNotOnMainThread();
        String normalized = normalize(query);
        String upperBound = upperBound(normalized);
        SortedMap<String, Set<Location>> lookup = locationIndex.subMap(normalized, upperBound);
        // A location can match through several suffixes, for example "san sebastian" for "s". The
        // set returns it once, in no particular order.
        Set<Location> result = new HashSet<>();
        for (Set<Location> location : lookup.values()) {
            result.addAll(location);
        }
        return new ArrayList<>(result);
    }

    /**
     * Calculates the upper bound to use in querying the a {@link java.util.SortedMap} using
     * {@link java.util.SortedMap#subMap(Object, Object)}.
     * <p>
     * It simply replaces the trailing character with the alphabetically next character.
     * If the trailing character is '\uffff' it simply returns the query.
     *
     * @param query The query to find an upper bound for
     * @return The upper bound for querying a {@link java.util.SortedMap}
     */
    private String upperBound(String query) {
        // The query must be non-empty after normalizing, because an empty string makes charAt(-1)
        // throw.
        Character last = query.charAt(query.length() - 1);
        if (last == '\uffff') {
            return query;
        }
        // For example "par" becomes "pas", so the sub map holds every key starting with "par".
        char upper = (char) (last + 1);
        return (query.substring(0, query.length() - 1)).concat(Character.toString(upper));
    }

    private String normalize(String query) {
        // Searches and index keys must go through the same normalizing for prefix lookups to
        // match.
        return removeAccents(query.trim().toLowerCase());
    }

    private final char[] accentChars = {'á', 'à', 'â', 'ç', 'é', 'è', 'ê', 'ì', 'î', 'í', 'ó', 'ô', 'ò', 'ú', 'ù', 'û'};
    /**
     * Entries pair by position with accentChars, so both arrays must keep the same length and
     * order.
     */
    private final char[] plainChars = {'a', 'a', 'a', 'c', 'e', 'e', 'e', 'i', 'i', 'i', 'o', 'o', 'o', 'u', 'u', 'u'};

    private String removeAccents(String query) {
        StringBuilder sb = new StringBuilder(query.length());
        for (int i = 0; i < query.length(); i++) sb.append(stripAccent(query.charAt(i)));
        return sb.toString();
    }

    public char stripAccent(char c) {
        for (int i = 0; i < accentChars.length; i++) {
            if (c == accentChars[i]) {
                return plainChars[i];
            }
        }
        return c;
    }

    static String getLogTag() {
        return logTag;
    }

    /**
     * An interface for receiving updates on searches
     */
    public interface SearchCallback {
        /**
         * Called when a search is complete
         *
         * @param query   The query to lookup
         * @param results The list of results
         */
        void onSearchComplete(String query, List<Location> results);
    }
}
