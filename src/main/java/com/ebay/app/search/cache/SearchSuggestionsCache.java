/*
 * Fetches and caches search suggestions per location and keyword through an identity repository,
 * running one request at a time from a TaskQueue. fetchSuggestions builds a location,keyword key
 * and queues a task. When that task runs, requestSuggestions either serves a fresh cached value or
 * starts a network fetch, unless one is already in flight for that key. The callback stores the
 * result or reports the error, and both delivery and error call runNext to start the next queued
 * task. recentKeys records cached keys in order so the cache can be trimmed by age of storage.
 */
package com.ebay.app.search.cache;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.IdentityRepository;
import com.ebay.app.common.profile.TaskQueue;
import com.ebay.app.common.profile.TrackedRunnable;
import com.ebay.app.search.SearchSuggestionsFetcher;
import com.ebay.app.search.models.SearchSuggestions;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionsCache extends IdentityRepository {

    private static SearchSuggestionsCache instance;

    /**
     * Keys in the order their results were cached; trimRecentKeys removes from the front.
     */
    List<String> recentKeys = new ArrayList<String>();

    private TaskQueue requestQueue = new TaskQueue();

    private ApiService apiService;

    private SearchSuggestionsFetcher searchService;

    private static final Object lock = new Object();

    SearchSuggestionsCache(ApiService apiService){
        this.apiService = apiService;
        // The suggestions fetcher comes from the app's search config.
        searchService = AppConfig.instanceOf().getSearchConfig();
    }

    public static SearchSuggestionsCache getInstance(){
        synchronized (lock){
            if (instance == null){
                instance = new SearchSuggestionsCache();
            }
        }
        return instance;
    }

    private SearchSuggestionsCache(){
        this(ApiRepositoryImpl.getDefault());
    }

    /**
     * Schedules a suggestions request for the given keyword and location.
     *
     * @param keyword the keyword to get suggestions for
     * @param location the location the suggestions are requested in
     */
    public void fetchSuggestions(String keyword, String location){
        // Location comes first, so location 12 and keyword bike give the key 12,bike; a null part
        // becomes the text null.
        final String key = buildKey(location, keyword);
        // Trimming happens on each fetch call, not when results are stored.
        trimRecentKeys();

        requestQueue.enqueueAndRun(new RequestTask(key, new Runnable() {
            @Override
            public void run() {
                // Tracking is requested only for a non-null keyword; otherwise null is passed, not
                // false.
                Boolean runTracking = (keyword != null) ? true : null;
                requestSuggestions(key, runTracking, keyword, location);
            }
        }));
    }

    private void requestSuggestions(final String key,
                                    Boolean runTracking,
                                    String keyword,
                                    String location){
        // A fresh cached result is delivered straight away, and that delivery also releases the
        // next queued task.
        if (hasFresh(key)){
            deliverSuggestions(key, (SearchSuggestions) getCached(key));
        } else{
            notifyLoading(key);
            // Loading is announced even when a request for this key is already in flight; only the
            // network call is skipped, and the callback later removes the key from inFlightCalls.
            if (!inFlightCalls.containsKey(key)){
                // The suggestions API takes no location (it scopes the cache key) and here no
                // category: the keyword is the query.
                searchService.fetchSuggestions(key,
                        10,
                        runTracking,
                        "",
                        keyword,
                        new SuggestionsCallback(key),
                        apiService,
                        inFlightCalls);
            }
        }
    }

    private class RequestTask extends TrackedRunnable{

        private String key;

        RequestTask(String key, Runnable runnable){
            super(runnable);
            this.key = key;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof RequestTask)) return false;

            RequestTask that = (RequestTask) o;

            // Equality and hashCode use only key, so tasks for the same key compare equal.
            if (key != null ? !key.equals(that.key) : that.key != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return key != null ? key.hashCode() : 0;
        }
    }

    private class SuggestionsCallback extends SimpleApiCallback {

        private final String key;

        SuggestionsCallback(String key){
            this.key = key;
        }

        @Override
        public void onSuccess(Object data) {
            storeResult((SearchSuggestions) data);
        }

        public void storeResult(SearchSuggestions suggestions){
            // The key leaves inFlightCalls after both success and failure, so later requests for
            // it can reach the network again.
            store(key, (Object) suggestions);
            inFlightCalls.remove(key);
        }
        @Override
        public void onFail(ApiError error) {
            // Removed before onError, so the error path, which runs the next task, sees no
            // in-flight call for this key.
            inFlightCalls.remove(key);
            onError(key, error);
        }
    }

    /**
     * Removes the oldest keys while 500 or more are stored.
     */
    private void trimRecentKeys(){
        // With 500 keys, one pass removes the first key and its cached value, leaving 499.
        while (recentKeys.size() >= 500) {
            String oldKey = recentKeys.remove(0);
            cache.remove(oldKey);
        }
    }

    /**
     * Strips the last comma-separated segment from the key.
     *
     * @param key the key for which to strip out the last segment.
     * @return The stripped down String
     */
    private String stripLastSegment(String key){
        String returnKey = key;
        // Cuts at the last comma, so 12,bike becomes 12; a key without a comma is returned
        // unchanged.
        int lastComma = key.lastIndexOf(",");
        if (lastComma > -1 && lastComma < key.length()){
            returnKey = key.substring(0, lastComma);
        }
        return returnKey;
    }

    /**
     * Joins the two parts with a comma, first argument first.
     */
    private String buildKey(String datelinessId, String filter){
        return datelinessId + "," + filter;
    }

    @Override
    protected Object normalize(Object datum) {
        return processSuggestions((SearchSuggestions) datum);
    }

    @Override
    protected boolean hasFresh(String key){
        return super.hasFresh(key);
    }

    @Override
    protected void putCached(String key, Object suggestions){
        cacheSuggestions(key, (SearchSuggestions) suggestions);
    }

    @Override
    protected void onLoaded(String key, Object suggestions){
        deliverSuggestions(key, (SearchSuggestions) suggestions);
    }

    protected void cacheSuggestions(String key, SearchSuggestions suggestions){
        // A key is added on every store, so a key cached twice appears twice.
        recentKeys.add(key);
        super.putCached(key, suggestions);
    }

    protected void deliverSuggestions(String key, SearchSuggestions suggestions){
        // Listeners are notified under the key with its last segment removed, so for 12,bike they
        // receive 12, while the cache keeps the full key.
        super.onLoaded(stripLastSegment(key), suggestions);
        requestQueue.runNext();
    }

    @Override
    protected void onError(String key, ApiError error){
        super.onError(key, error);
        requestQueue.runNext();
    }

    /**
     * Hook reached through normalize; here it returns the suggestions unchanged.
     */
    protected SearchSuggestions processSuggestions(final SearchSuggestions suggestions){
        return suggestions;
    }
}
