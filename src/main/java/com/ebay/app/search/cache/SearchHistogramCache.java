/*
 * Keeps one shared map from histogram query parameters to fetched histograms and reports loading
 * state, errors and results to registered listeners. requestHistogram answers from the map when it
 * holds a filled entry. Otherwise it stores an empty placeholder and runs the API call on the
 * inherited executor; on success it accumulates child counts, stores the histogram and notifies
 * listeners. getHistogramCount reads the same map synchronously, so it throws until
 * requestHistogram has at least stored a placeholder for those parameters. Before each store, the
 * oldest entries by creation time are evicted to keep the map under a limit read from preferences.
 */
package com.ebay.app.search.cache;

import android.preference.PreferenceManager;

import com.ebay.app.common.exceptions.SearchHistogramNotLoadedException;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.networking.api.HttpErrorMapper;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.CategoryHistogramLoader;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.search.models.SearchHistogram;
import com.ebay.app.search.models.SearchHistogramParameters;
import com.ebay.app.search.models.SearchParameters;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Response;

/**
 * Cache for search histograms retrieved from the API.
 */
public class SearchHistogramCache extends CategoryHistogramLoader {

    private static SearchHistogramCache instance;
    /**
     * Guards creation of the singleton and also every listener iteration and change, so all
     * callbacks are serialized on this one lock.
     */
    private static final Object lock = new Object();

    private Set<HistogramListener> listeners = Collections.synchronizedSet(Collections.newSetFromMap(
            new ConcurrentHashMap<HistogramListener, Boolean>()));

    /**
     * Initial capacity 8, load factor 0.9 and concurrency level 1. An entry whose histogram is
     * null marks a request that is still in flight.
     */
    protected ConcurrentHashMap<SearchHistogramParameters, HistogramEntry> histograms = new ConcurrentHashMap<>(8, 0.9f, 1);

    public static SearchHistogramCache getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new SearchHistogramCache();
            }
        }
        return instance;
    }

    public void requestHistogram(final SearchParameters params) {
        if (params == null) {
            return;
        }

        final SearchHistogramParameters histogramParameters = params.getSearchHistogramParameters();
        final HistogramEntry cachedEntry = histograms.get(histogramParameters);
        // A placeholder from an unanswered request has a null histogram, so a repeated call during
        // that time also takes the fetch branch and replaces the placeholder.
        if (cachedEntry != null && cachedEntry.getHistogram() != null) {
            notifyHistogramLoaded(histogramParameters, cachedEntry.getHistogram());
        } else {
            notifyLoading(true);
            // The placeholder makes getHistogramCount return 0 instead of throwing while the
            // request runs.
            histograms.put(histogramParameters, new HistogramEntry(null));

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Response<AdList> response;

                    try {
                        response = settings.getCategoriesHistogram(histogramParameters.toRequestMap()).execute();
                    } catch (IOException e) {
                        // Turning a network exception into an unavailable response lets I/O
                        // failures and HTTP errors share the error branch below.
                        response = HttpErrorMapper.unavailableResponse();
                    }

                    if (response.isSuccessful()) {
                        Hashtable<String, String> histogram = response.body().getHistogram();
                        // Runs before caching, so both the stored entry and the listeners see the
                        // histogram after this step.
                        accumulateChildCounts(histogram);
                        cacheHistogram(histogramParameters, histogram);
                        notifyLoading(false);
                    } else {
                        notifyError(HttpErrorMapper.toApiError(response));
                        notifyLoading(false);
                    }
                }
            });
        }
    }

    /**
     * Null params give 0 and no entry throws. A placeholder or an id absent from the map also
     * gives 0; for example, a loaded map without cgid "7" returns 0 for "7".
     */
    public int getHistogramCount(SearchParameters params, String cgid) throws SearchHistogramNotLoadedException {
        if (params == null) {
            return 0;
        }
        SearchHistogramParameters histogramParameters = params.getSearchHistogramParameters();
        HistogramEntry histogramEntry = histograms.get(histogramParameters);
        if (histogramEntry == null) {
            throw new SearchHistogramNotLoadedException();
        }

        SearchHistogram histogram = histogramEntry.getHistogram();
        Integer count = null;
        if (histogram != null) {
            count = histogram.getMap().get(cgid);
        }

        return count != null ? count : 0;
    }

    private void cacheHistogram(SearchHistogramParameters params, Hashtable<String, String> histogram) {
        // Trimming happens before the put so that the new entry fits under the limit.
        trimToMaxSize();

        SearchHistogram searchHistogram = new SearchHistogram(histogram);

        histograms.put(params, new HistogramEntry(searchHistogram));

        notifyHistogramLoaded(params, searchHistogram);
    }

    private void trimToMaxSize() {
        // Evict the oldest histograms until there is room below the configured maximum
        int maxSearchHistograms = PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance()).getInt("maxSearchHistograms", 50);
        // Using >= leaves one free slot: with the default of 50 and 50 entries, one is removed,
        // giving 49, and the put brings the count back to 50.
        while (histograms.keySet().size() >= maxSearchHistograms) {
            SearchHistogramParameters key = findOldestKey();
            if (key != null) {
                histograms.remove(key);
            }
        }
    }

    /**
     * Linear scan for the smallest timestamp, keeping the first key seen on ties; returns null
     * when the map is empty.
     */
    private SearchHistogramParameters findOldestKey() {
        HistogramEntry oldestEntry = null;
        SearchHistogramParameters oldestKey = null;
        for (SearchHistogramParameters parameters : histograms.keySet()) {
            HistogramEntry value = histograms.get(parameters);
            if (oldestEntry == null || oldestKey == null
                    || oldestEntry.getTimestamp() > value.getTimestamp()) {
                oldestKey = parameters;
                oldestEntry = value;
            }
        }
        return oldestKey;
    }

    /**
     * Callbacks run on the calling thread, which for fetched results is the executor thread, and
     * they hold the static lock while running.
     */
    private void notifyError(ApiError apiError) {
        synchronized (lock) {
            for (HistogramListener observer : listeners) {
                observer.onError(apiError);
            }
        }
    }

    private void notifyLoading(boolean isLoading) {
        synchronized (lock) {
            for (HistogramListener observer : listeners) {
                observer.onLoadingChanged(isLoading);
            }
        }
    }

    private void notifyHistogramLoaded(SearchHistogramParameters params, SearchHistogram histogram) {
        synchronized (lock) {
            for (HistogramListener observer : listeners) {
                observer.onHistogramLoaded(params, histogram);
            }
        }
    }

    public void addListener(HistogramListener listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    public void removeListener(HistogramListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    /**
     * Listeners are kept, and a request already running will still store its result afterwards.
     */
    public void clear() {
        histograms.clear();
    }

    public interface HistogramListener {
        void onError(ApiError apiError);

        void onLoadingChanged(boolean isLoading);

        void onHistogramLoaded(SearchHistogramParameters params, SearchHistogram histogram);
    }

    /**
     * The timestamp is taken at construction, so a loaded entry that replaces a placeholder gets a
     * newer time and is evicted later.
     */
    public static class HistogramEntry {
        private SearchHistogram histogram;
        private long timestamp;

        public HistogramEntry(SearchHistogram histogram) {
            this.histogram = histogram;
            this.timestamp = Calendar.getInstance().getTimeInMillis();
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        public SearchHistogram getHistogram() {
            return this.histogram;
        }
    }
}
