/*
 * Queues saved searches and, on an executor, checks each one that is due by fetching the newest
 * ads for its search parameters, storing them in the results store and flagging the search when
 * the store reports new items. scheduleBadge adds to the queue and submits a drain task, and each
 * drain empties the whole queue, so later tasks may find nothing left. cancelAll shares the queue
 * and the in-flight call with the worker thread, clearing one and cancelling the other. When a
 * search gains new results, SavedSearchManager's results listeners are notified from the worker
 * thread.
 */
package com.ebay.app.search.savedSearch.manager;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.networking.api.HttpErrorMapper;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.Clock;
import com.ebay.app.search.storage.SearchResultsStore;
import com.ebay.app.search.savedSearch.models.SavedSearch;
import com.ebay.core.logging.Logger;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A background worker that will badge a saved search that has new results.
 */
public class SavedSearchBadger {
    private final static String TAG = "c";
    private final SearchResultsStore adStore;
    private final Clock clock;
    /**
     * Concurrent queue because scheduleBadge and cancelAll run on caller threads while
     * processQueue polls on the executor thread.
     */
    private final Queue<SavedSearch> pending = new ConcurrentLinkedQueue<SavedSearch>();
    private final Executor executor;
    /**
     * Volatile so cancelAll on another thread sees the call that fetchAds is executing; null when
     * fetchAds has finished normally.
     */
    private volatile Call<AdList> pendingCall;
    private ApiService savedSearchApi;

    public SavedSearchBadger(SearchResultsStore adStore, Clock clock, Executor executor, ApiService savedSearchApi) {
        this.adStore = adStore;
        this.clock = clock;
        this.executor = executor;
        this.savedSearchApi = savedSearchApi;
    }

    public SavedSearchBadger() {
        // The default single-thread executor runs queue drains one after another, never in
        // parallel.
        this(new SearchResultsStore(), new Clock.SystemClock(), Executors.newSingleThreadExecutor(), ApiRepositoryImpl.getDefault());
    }

    public void cancelAll() {
        //discard all pending items and cancel the running request
        pending.clear();
        // Read once into a local so the field cannot be nulled by fetchAds between the check and
        // the cancel.
        Call<AdList> call = pendingCall;
        if (call != null) {
            call.cancel();
        }
    }

    public void scheduleBadge(SavedSearch search) {
        pending.add(search);
        executor.execute(new Runnable() {

            @Override
            public void run() {
                processQueue();
            }
        });
    }

    private void processQueue() {
        Response<AdList> result;
        SavedSearch curr;
        while ((curr = pending.poll()) != null) {
            // The check time is stamped before the request, so it is recorded even when the fetch
            // fails.
            if (curr.isDueForCheck(clock.now())) {
                curr.setLastCheckedTime(clock.now());
                result = fetchAds(curr);
                // A failed response or a missing body only logs the mapped error; the search's
                // badge state is left as it was.
                if (result.isSuccessful() && result.body() != null) {
                    applyBadge(curr, result.body());
                } else {
                    ApiError error = HttpErrorMapper.toApiError(result);
                    Logger.logError(TAG, "Error reading results for saved search for badging purposes " + error.getMessage());
                }
            }
        }
    }

    private Response<AdList> fetchAds(final SavedSearch toFetch) {
        try {
            pendingCall = savedSearchApi.getNewestAdInSearch(toFetch.getSearchParameters().getMapForRequest());
            // Blocking call on the worker thread; a cancel from cancelAll makes execute throw,
            // which the catch below turns into an error response.
            Response<AdList> executed = pendingCall.execute();
            pendingCall = null;
            return executed;
        } catch (Exception e) {
            // Any exception, cancellation included, becomes the unavailable response, which
            // processQueue then logs as an error.
            return HttpErrorMapper.unavailableResponse();
        }
    }

    private void applyBadge(final SavedSearch toFetch, AdList resultsToBadge) {
        // Results are saved first so hasNewItems judges against the ads just fetched.
        adStore.saveAds(toFetch.getId(), resultsToBadge);
        toFetch.setHasNewResults(adStore.hasNewItems(toFetch.getId()));
        if (toFetch.hasNewResults()) {
            Logger.logInfo(TAG, "Found new results for " + toFetch.getId() + " notifying observers");
            SavedSearchManager.notifyResultsListeners();
        }
    }
}
