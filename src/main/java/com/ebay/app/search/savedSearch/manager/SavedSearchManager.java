/*
 * Keeps one static in-memory SavedSearchList of the user's saved searches and coordinates loading,
 * saving and deleting them through the API, SharedPreferences, the search results store and
 * SavedSearchBadger. Loads, saves and deletes are wrapped in TrackedRunnables on a TaskQueue, and
 * each completion path calls runNext so the next queued operation can start; page fetches,
 * ad-store writes and local cleanup run on a separate executor. Deletions made with undo wait in a
 * PendingDeletion that loads, saves and further deletions commit first, so server deletes are
 * queued ahead of them. Static insert, removal and results listener lists are told synchronously
 * about each cache change, sometimes from the executor thread.
 */
package com.ebay.app.search.savedSearch.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.ApiErrorListener;
import com.ebay.app.common.networking.api.HttpErrorMapper;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.DelayedAction;
import com.ebay.app.common.profile.TaskQueue;
import com.ebay.app.common.profile.TrackedRunnable;
import com.ebay.app.common.utils.ActivityCallbacksAdapter;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.Clock;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.search.storage.SearchResultsStore;
import com.ebay.app.search.savedSearch.models.SavedSearch;
import com.ebay.app.search.savedSearch.models.SavedSearchList;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.core.logging.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class SavedSearchManager implements SavedSearchListeners {
    /**
     * Holds removed searches mapped to their former list index; the index is read back by
     * undoDelete. The callback is held weakly so a waiting deletion does not keep it alive; once
     * collected, the delete tasks get a null listener.
     */
    protected class PendingDeletion extends DelayedAction<SavedSearch> {
        private WeakReference<ApiErrorListener> callback;
        public PendingDeletion(Map<SavedSearch, Integer> savedSearches, long timerExpiryMillis, ApiErrorListener callback) {
            super(savedSearches, timerExpiryMillis);
            this.callback = new WeakReference<>(callback);
        }
        @Override
        public void onTimerExpired() {
            // One delete task is queued per removed search; the stored positions are not needed
            // here.
            for (Map.Entry<SavedSearch, Integer> entry : this.entries.entrySet()) {
                taskRunner.enqueueAndRun(createDeleteTask(entry.getKey(), callback.get()));
            }
        }
    }

    /**
     * isStale converts this to 300000 ms.
     */
    private static final int MIN_SECONDS_BETWEEN = 300; //this is currently 5 minutes
    private final TaskQueue taskRunner;
    private final SearchResultsStore adStore;
    /**
     * Built when the class loads, and the private constructor registers activity callbacks on
     * AppInstance at that moment.
     */
    private static SavedSearchManager instance = new SavedSearchManager();
    private UserAccountManager userAccount;
    private ApiService savedSearchApi;
    private final SavedSearchBadger searchBadger;
    private static SaveListener saveListener;
    private static List<RemovalListener> removalListeners = new ArrayList<SavedSearchListeners.RemovalListener>();
    private static List<InsertListener> insertListeners = new ArrayList<SavedSearchListeners.InsertListener>();
    private static List<ResultsListener> resultsListeners = new ArrayList<SavedSearchListeners.ResultsListener>();
    /**
     * Shared by every instance method and static notifier; totalCount is the server's count while
     * searches holds only what has been loaded, so totalCount can exceed searches.size().
     */
    private static SavedSearchList savedSearchList = new SavedSearchList();
    private static final String TAG = "a";
    /**
     * Zero makes isStale true, forcing the next load to the network.
     */
    private long lastFetchTime = 0;
    /**
     * Null when no deletion is waiting to be committed or undone.
     */
    private PendingDeletion pendingDeletion;
    private final int pageSize;
    private final Clock clock;
    private final Executor executor;
    private AnalyticsBuilder analytics;
    private String defaultCategoryId;
    private String defaultLocationId;

    protected SavedSearchManager(TaskQueue taskRunner, SearchResultsStore adStore, UserAccountManager userAccount, SavedSearchBadger badger, Clock clock, Executor executor, int pageSize, ApiService savedSearchApi, AnalyticsBuilder analytics, String defaultCategoryId, String defaultLocationId) {
        this.taskRunner = taskRunner;
        this.searchBadger = badger;
        this.adStore = adStore;
        this.userAccount = userAccount;
        this.clock = clock;
        this.executor = executor;
        this.pageSize = pageSize;
        this.savedSearchApi = savedSearchApi;
        this.analytics = analytics;
        this.defaultCategoryId = defaultCategoryId;
        this.defaultLocationId = defaultLocationId;
    }

    private SavedSearchManager() {
        // Default page size is 20; the default category and location ids are read once here and
        // used by delete analytics when a search URL lacks those query parameters.
        this(new TaskQueue(), new SearchResultsStore(), UserAccountManager.getInstance(), new SavedSearchBadger(), new Clock.SystemClock(), Executors.newSingleThreadExecutor(), 20, ApiRepositoryImpl.getDefault(), new AnalyticsBuilder(), CategoryManager.getCurrentCategoryId(), LocationManager.getCurrentLocationId());
        // Runs while the static instance is being built, so the lifecycle callback is registered
        // once per class load.
        registerLifecycleCallbacks();
    }

    public static void refreshIfSignedIn() {
        if (UserAccountManager.getInstance().isLoggedIn()) {
            // Offset 0 with no listener only refreshes the cache.
            SavedSearchManager.getInstance().loadSavedSearches(0, null);
        }
    }

    public static void registerAccountListener() {
        UserAccountManager.LoginStateListener listener = new UserAccountManager.LoginStateListener() {
            @Override
            public void onLoginStateChanged(final boolean isLoggedIn) {
            }

            @Override
            public void onLogoutStateChanged(final boolean manualLogout) {
                // refresh empties the cache and zeroes lastFetchTime, so the load below is stale
                // and is queued to fetch from the network.
                SavedSearchManager.getInstance().refresh();
                if (manualLogout) {
                    SavedSearchManager.getInstance().loadSavedSearches(0, null);
                } else {
                    // Without a manual logout, persisted searches are wiped and results listeners
                    // get a copy of the list refresh just emptied.
                    clearPreferences();
                    notifyResultsListeners();
                }
            }
        };
        UserAccountManager.getInstance().addLoginStateListener(listener);
    }

    public static void setSaveListener(SaveListener l) {
        saveListener = l;
    }

    public static void clearSaveListener() {
        saveListener = null;
    }

    public static SavedSearchManager getInstance() {
        return instance;
    }

    public static void addRemovalListener(RemovalListener l) {
        // Duplicate registrations, compared with equals, are ignored; the same check guards the
        // other add methods.
        if (!removalListeners.contains(l))
            removalListeners.add(l);
    }

    public static void addInsertListener(InsertListener l) {
        if (!insertListeners.contains(l))
            insertListeners.add(l);
    }

    public static void removeInsertListener(InsertListener l) {
        insertListeners.remove(l);
    }

    public static void removeRemovalListener(RemovalListener l) {
        removalListeners.remove(l);
    }

    public static void addResultsListener(ResultsListener l) {
        if (!resultsListeners.contains(l))
            resultsListeners.add(l);
    }

    public static void removeResultsListener(ResultsListener l) {
        resultsListeners.remove(l);
    }

    /**
     * Notifies all registered results listeners, handing each one a copy of the current list.
     */
    static void notifyResultsListeners() {
        for (ResultsListener listener : resultsListeners) {
            // Each listener gets its own copy() result rather than the shared static list; this
            // runs on whatever thread calls it, including the badger's and the fetch executor.
            listener.onSavedSearchResultsUpdated(savedSearchList.copy());
        }
    }

    private static void notifyRemoved(SavedSearch search) {
        for (RemovalListener l : removalListeners)
            l.onSearchRemoved(search);
    }

    private static void notifyInserted(SavedSearch search, int position) {
        for (InsertListener l : insertListeners)
            l.onSearchInserted(search, position);
    }

    private static void clearPreferences() {
        // delete persisted data
        final SharedPreferences prefs = AppInstance.getInstance().getSharedPreferences("SavedSearchSharedPrefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public SavedSearch findById(String id) {
        // Linear scan returning the first match or null; findByName works the same way by name.
        for (SavedSearch search : savedSearchList.searches) {
            if (search.getId().equals(id)) {
                return search;
            }
        }
        return null;
    }

    public SavedSearch findByName(String name) {
        for (SavedSearch search : savedSearchList.searches) {
            if (search.getName().equals(name)) {
                return search;
            }
        }
        return null;
    }

    public void loadSavedSearches(final int offset, SavedSearchListeners.LoadListener listener) {
        // Queues work when the cache has entries or is stale; an empty cache fetched within the
        // last 300 seconds is answered at once with an empty page carrying the cached totalCount.
        if (savedSearchList.searches.size() != 0 || isStale()) {
            // Commits first so any waiting server deletes are queued ahead of this load.
            commitPendingDeletion();

            // queue a task that serves the page from the cache or the network
            final WeakReference<SavedSearchListeners.LoadListener> weakListener = new WeakReference<SavedSearchListeners.LoadListener>(listener);
            this.taskRunner.enqueueAndRun(new TrackedRunnable(new Runnable() {
                @Override
                public void run() {
                    final SavedSearchListeners.LoadListener listener = weakListener.get();
                    // Three cases: the whole page is in memory, the page is missing or the data
                    // stale so the network is used, or the data is fresh and the cache is served
                    // as it is.
                    if (hasCachedItems(offset)) {
                        deliver(listener);
                        // No asynchronous callback follows a cache hit, so the queue must be
                        // advanced here; the network branch advances it in fetchPageFromNetwork.
                        taskRunner.runNext();
                    } else if (offset > 0 || isStale()) {
                        // the items we want are not available so we will query the network unless the data is recent
                        loadPageForIndex(offset, listener);
                    } else {
                        // data has been loaded recently, deliver from the cache
                        deliver(listener);
                        taskRunner.runNext();
                    }
                }

                void deliver(LoadListener target) {
                    if (target != null) {
                        // getPage also schedules a badge check for each search on the page.
                        target.onSearchesLoaded(getPage(offset));
                    }
                }
            }));
        } else if (listener != null) {
            listener.onSearchesLoaded(getPage(offset));
        }
    }

    public void saveSearch(SavedSearch toSave) {
        // Pending server deletes are queued before the save task.
        commitPendingDeletion();
        taskRunner.enqueueAndRun(createSaveTask(toSave));
    }

    public int getTotalCount() {
        return (savedSearchList == null) ? 0 : savedSearchList.totalCount;
    }

    public void deleteWithUndo(final List<SavedSearch> searches, long timeoutDuration, ApiErrorListener listener) {
        // Indexes are taken before anything is removed, so each is the position in the untouched
        // list.
        final Map<SavedSearch, Integer> removalInfo = indexesOf(searches);
        for (SavedSearch search : searches) {
            // Searches not in the cache are skipped: no count change, no notification, and
            // indexesOf left them out of removalInfo too.
            if (savedSearchList.searches.contains(search)) {
                savedSearchList.totalCount--;
                savedSearchList.searches.remove(search);
                StateUtils su = new StateUtils();
                su.removeSavedSearchThumbnail(search.getId());
                notifyRemoved(search);
            }
        }
        // commit any earlier pending deletion before replacing it
        commitPendingDeletion();
        // The removed searches wait here until undoDelete cancels them, a later operation commits
        // them, or onTimerExpired queues their server deletes.
        this.pendingDeletion = new PendingDeletion(removalInfo, timeoutDuration, listener);
    }

    private Map<SavedSearch, Integer> indexesOf(List<SavedSearch> searches) {
        // LinkedHashMap keeps the order of the given list; for a cache of [A, B, C] and searches
        // [A, C] it yields {A=0, C=2}.
        final Map<SavedSearch, Integer> result = new LinkedHashMap<SavedSearch, Integer>();
        for (SavedSearch search : searches) {
            final int index = savedSearchList.searches.indexOf(search);
            if (index > -1) {
                result.put(search, index);
            }
        }
        return result;
    }

    public void undoDelete() {
        // Once the deletion has fired, its deletes are already queued and undo does nothing.
        if (pendingDeletion != null && !pendingDeletion.hasFired()) {
            pendingDeletion.cancel();
            for (Map.Entry<SavedSearch, Integer> entry : pendingDeletion.getSortedEntries()) {
                // Each search goes back at its recorded index, the count rises and insert
                // listeners get that same position.
                savedSearchList.searches.add(entry.getValue(), entry.getKey());
                savedSearchList.totalCount++;
                notifyInserted(entry.getKey(), entry.getValue());
            }
            pendingDeletion = null;
        }
    }

    private void commitPendingDeletion() {
        // Cancelling first stops the timer from firing again; calling onTimerExpired directly
        // queues the deletes now.
        if (pendingDeletion != null && !pendingDeletion.hasFired() && !pendingDeletion.isCancelled()) {
            pendingDeletion.cancel();
            pendingDeletion.onTimerExpired();
            pendingDeletion = null;
        }
    }

    public void deleteSavedSearch(final SavedSearch savedSearch, ApiErrorListener listener) {
        commitPendingDeletion();
        // The search leaves the cache before the server answers; a failed delete puts it back at
        // the front through cacheSavedSearch.
        if (savedSearchList.searches.contains(savedSearch)) {
            savedSearchList.totalCount--;
            savedSearchList.searches.remove(savedSearch);
        } else {
            Logger.logError(TAG, "Saved search was deleted but not part of cache");
        }
        taskRunner.enqueueAndRun(createDeleteTask(savedSearch, listener));
        // Removal listeners are told even when the search was not cached.
        notifyRemoved(savedSearch);
    }

    public void updateSearchAds(final String searchId, final List<Ad> ads) {
        // Runs on the executor so the ad-store writes stay off the caller's thread.
        executor.execute(() -> applyAdsUpdate(searchId, ads));
    }

    private void applyAdsUpdate(final String searchId, final List<Ad> ads) {
        boolean notify = false;
        for (SavedSearch search : savedSearchList.searches) {
            if (search.getId().equals(searchId)) {
                // Listeners are notified only if the search had been flagged; its flag is then
                // cleared and its check time stamped.
                notify = search.hasNewResults();
                search.setHasNewResults(false);
                search.setLastCheckedTime(clock.now());
                break;
            }
        }
        adStore.saveAds(searchId, ads);
        adStore.markSearchSeen(searchId);
        if (notify) {
            notifyResultsListeners(); //the search no longer has new results
        }
    }

    public void refresh() {
        reset();
        // Queued loads, saves and deletes are dropped, along with the cache reset above.
        this.taskRunner.clearQueue();
        // With the default single-thread executor, clearing waits behind fetches and ad updates
        // already submitted.
        this.executor.execute(() -> clearAdStore());
    }

    private void clearAdStore() {
        this.adStore.clearAll();
    }

    public void rebadgeAll() {
        badgeAll(savedSearchList);
    }

    public SavedSearchList getSnapshot() {
        if (savedSearchList != null) {
            return savedSearchList.copy();
        }
        return null;
    }

    public void reset() {
        savedSearchList.clear();
        // Drops queued badge checks and cancels the one in flight.
        searchBadger.cancelAll();
        // Zero marks the data stale so the next load goes to the network.
        lastFetchTime = 0;
    }

    // Private Methods
    private int getPageSize() {
        return pageSize;
    }

    private TrackedRunnable createSaveTask(final SavedSearch savedSearch) {
        return new TrackedRunnable(() -> executeSave(savedSearch));
    }

    private void executeSave(final SavedSearch savedSearch) {
        savedSearchApi.saveSearch(savedSearch).enqueue(new SimpleApiCallback<SavedSearch>() {
            @Override
            public void onSuccess(SavedSearch data) {
                // Both outcomes end with runNext, handing the queue to the next task.
                onSaveSucceeded(data);
            }

            public void onSaveSucceeded(SavedSearch data) {
                cacheSavedSearch(data);
                if (saveListener != null) {
                    // cacheSavedSearch has already told insert listeners; the save listener gets
                    // its own insert call at position 0.
                    saveListener.onSearchInserted(data, 0);
                }
                taskRunner.runNext();
            }

            @Override
            public void onFail(ApiError apiError) {
                if (saveListener != null) {
                    saveListener.onApiError(apiError.getErrorCode());
                }
                taskRunner.runNext();
            }
        });
    }

    /**
     * Moves or adds the search to the front: if an equal search is cached it is removed and
     * reported first, so the count nets out, e.g. 5 goes to 4 then back to 5. A badge check is
     * scheduled afterwards.
     */
    private void cacheSavedSearch(SavedSearch search) {
        persistSearch(search);
        if (savedSearchList.searches.contains(search)) {
            savedSearchList.totalCount--;
            savedSearchList.searches.remove(search);
            notifyRemoved(search);
        }
        savedSearchList.totalCount++;
        savedSearchList.searches.add(0, search);
        notifyInserted(search, 0);
        searchBadger.scheduleBadge(search);
    }

    private TrackedRunnable createDeleteTask(final SavedSearch savedSearch, ApiErrorListener listener) {
        // The attempt is tracked when the task is built, which for a PendingDeletion is when it is
        // committed or expires, not when the request runs.
        trackDeleteAttempt(savedSearch);
        final WeakReference<ApiErrorListener> weakListener = new WeakReference<>(listener);
        return new TrackedRunnable(() -> executeDelete(savedSearch, weakListener));
    }

    private void executeDelete(SavedSearch savedSearch, WeakReference<ApiErrorListener> weakListener) {
        savedSearchApi.deleteSavedSearch(savedSearch.getId()).enqueue(new SimpleApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                onDeleteConfirmed(data);
            }

            public void onDeleteConfirmed(Void data) {
                // Local cleanup runs on the executor while the queue moves on without waiting for
                // it.
                executor.execute(() -> removeLocalCopy(savedSearch));
                taskRunner.runNext();
            }

            private void removeLocalCopy(SavedSearch deleted) {
                removePersisted(deleted.getId());
                trackDeleteResult(deleted, true);
                adStore.deleteSearchResults(deleted.getId());
            }

            @Override
            public void onFail(ApiError apiError) {
                // the delete failed, so add the item back to our cache
                trackDeleteResult(savedSearch, false);
                // The search returns to the front of the cache, is persisted again and gets a
                // badge check, rather than going back to its former index.
                cacheSavedSearch(savedSearch);
                final ApiErrorListener listener = weakListener.get();
                if (listener != null) {
                    listener.onApiError(apiError.getErrorCode());
                }
                taskRunner.runNext();
            }
        });
    }

    private void trackDeleteResult(SavedSearch deleted, boolean success) {
        Uri uri = Uri.parse(deleted.getSearchUrl());
        // Category and location come from the saved search URL's query parameters, falling back to
        // the defaults captured at construction; trackDeleteAttempt does the same.
        String category = MiscUtils.defaultIfNull(uri.getQueryParameter("categoryId"), defaultCategoryId);
        String location = MiscUtils.defaultIfNull(uri.getQueryParameter("locationId"), defaultLocationId);
        String event = (success) ? "SavedSearchDeleteSuccess" : "SavedSearchDeleteFail";
        analytics.setPageName("HomeSaved").setCategory(category).setLocation(location).trackSecondaryAction(event);
    }

    private SavedSearchList getPage(int start) {
        final SavedSearchList curr = new SavedSearchList();
        curr.totalCount = savedSearchList.totalCount;
        // With page size 20 and 25 cached: start 20 gives last 25 and items 20 to 24; start 30
        // also gives last 25, so start > last and the page is empty but keeps totalCount.
        int last = Math.min(savedSearchList.searches.size(), start + getPageSize());
        if (start <= last) {
            curr.searches.addAll(savedSearchList.searches.subList(start, last));
        }
        badgeAll(curr);
        return curr;
    }

    private void loadPageForIndex(final int index, SavedSearchListeners.LoadListener listener) {
        int nextRequestPage;
        int nextRequestPageSize;
        // An offset inside a page asks for page 0 large enough to reach the end of that page, e.g.
        // index 25 gives 25 + (20 - 5) = 40, page 0 of size 40; index 40 gives page 2 of size 20.
        if (index % getPageSize() != 0) {
            // we're asking for an item in the middle of our desired pages - just grab more items until we can use the cached data
            int max = index + (20 - index % getPageSize());
            nextRequestPage = 0;
            nextRequestPageSize = max;
        } else {
            nextRequestPage = index / getPageSize();
            nextRequestPageSize = getPageSize();
        }
        fetchPage(listener, nextRequestPage, nextRequestPageSize);
    }

    /**
     * Fetches the requested page from the network on the manager's worker thread. Afterwards results are cached and
     * the loading listener is given the fetched page.
     *
     * @param listener whose weak reference will be resolved back to the caller
     * @param page     the page to request
     * @param pageSize the target page size
     */
    private void fetchPage(SavedSearchListeners.LoadListener listener, final int page, final int pageSize) {
        WeakReference<LoadListener> weakListener = new WeakReference<>(listener);
        executor.execute(() -> fetchPageFromNetwork(page, pageSize, weakListener));
    }

    /**
     * Fetches the requested page from the network on the current (worker) thread and updates the manager's cache for the page.
     *
     * @param page     The page to fetch
     * @param pageSize the target page size
     */
    private void fetchPageFromNetwork(int page, int pageSize, WeakReference<LoadListener> weakListener) {
        // The config flag picks between the plain paged endpoint and the one keyed by the
        // logged-in user's identifier.
        Call<SavedSearchList> call = AppConfig.instanceOf().isAdultContentAllowedValue()
                ? savedSearchApi.getSavedSearches(page, pageSize)
                : savedSearchApi.getSavedSearchesPage(userAccount.getLoggedInIdentifier(), page, pageSize);
        Response<SavedSearchList> response;
        try {
            // Blocking call on the executor thread; an IOException is replaced by the unavailable
            // response and handled like any other response.
            response = call.execute();
        } catch (IOException e) {
            Logger.logErrorWithThrowable(TAG, "Exception getting saved search, returning error response to app", e);
            response = HttpErrorMapper.unavailableResponse();
        }
        if (response.isSuccessful()) {
            final SavedSearchList curr = response.body();
            if (curr.searches != null) {
                for (SavedSearch search : curr.searches) {
                    // Each fetched search is flagged from the results store before it is merged
                    // into the cache.
                    boolean hasNewResults = adStore.hasNewItems(search.getId());
                    search.setHasNewResults(hasNewResults);
                }
            }
            // The server's count replaces the cached one.
            savedSearchList.totalCount = curr.totalCount;
            List<SavedSearch> toRemove = new ArrayList<>();
            boolean newResults = false;
            //copy the updates into our existing cache
            for (SavedSearch search : curr.searches) {
                persistSearch(search);
                // Merge by equals: cached searches are replaced in place and dropped from curr,
                // new ones are appended, e.g. cache [A, B] and response [B', C] give cache [A, B',
                // C] and curr [C].
                if (savedSearchList.searches.contains(search)) {
                    toRemove.add(search);
                    int indexToUpdate = savedSearchList.searches.indexOf(search);
                    savedSearchList.searches.set(indexToUpdate, search);
                } else if (search.hasNewResults()) {
                    // Only newly appended searches with new results trigger the results
                    // notification.
                    newResults = true;
                }
            }
            // remove items from the saved loaded data set
            curr.searches.removeAll(toRemove);
            // update our cached list
            savedSearchList.searches.addAll(curr.searches);
            // The listener receives curr after the merge, so it holds only the searches that were
            // new to the cache.
            LoadListener listener = weakListener.get();
            if (listener != null) {
                listener.onSearchesLoaded(curr);
            }
            if (newResults) {
                notifyResultsListeners();
            }
            badgeAll(curr);
            // Uses the same system clock that isStale compares against.
            lastFetchTime = System.currentTimeMillis();
            taskRunner.runNext();
        } else {
            LoadListener listener = weakListener.get();
            if (listener != null) {
                listener.onApiError(HttpErrorMapper.toErrorCode(response.code()));
            }
            //we failed to load the new list
            lastFetchTime = 0; // clear this value so the next subscriber will have a call queued up
            taskRunner.runNext();
        }
    }

    private void persistSearch(SavedSearch saveSearch) {
        final SharedPreferences prefs = AppInstance.getInstance().getSharedPreferences("SavedSearchSharedPrefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // Two keys per search: the id maps to the search URL and the id plus "description" maps to
        // the description; removePersisted deletes both.
        editor.putString(saveSearch.getId(), saveSearch.getSearchUrl());
        editor.putString(saveSearch.getId() + "description", saveSearch.getDescription());
        editor.apply();
    }

    private void removePersisted(String searchId) {
        // delete persisted data
        final SharedPreferences prefs = AppInstance.getInstance().getSharedPreferences("SavedSearchSharedPrefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(searchId);
        editor.remove(searchId + "description");
        editor.apply();
    }

    private void badgeAll(SavedSearchList curr) {
        for (SavedSearch search : curr.searches) {
            searchBadger.scheduleBadge(search);
        }
    }

    private boolean hasCachedItems(final int offset) {
        // A zero server count never counts as cached, so loadSavedSearches falls through to its
        // staleness checks.
        if (savedSearchList.totalCount == 0) {
            return false;
        }
        // With page size 20 and totalCount 25: offset 20 needs 25 cached items; offset 0 needs 20,
        // so 10 cached returns false.
        final int end = Math.min(offset + getPageSize(), savedSearchList.totalCount);
        return (savedSearchList.searches.size() >= end);
    }

    private void registerLifecycleCallbacks() {
        // re-badge the saved searches whenever an activity resumes
        AppInstance.getInstance().registerActivityLifecycleCallbacks(new ActivityCallbacksAdapter() {
            @Override
            public void onActivityResumed(final Activity activity) {
                // Every resumed activity re-queues badge checks for the whole cache; the badger
                // fetches only those due for a check.
                SavedSearchManager.getInstance().rebadgeAll();
            }
        });
    }

    protected boolean isStale() {
        // Stale once the last fetch is more than 300000 ms old; at exactly 300000 ms the strict
        // comparison still reports fresh.
        return lastFetchTime < System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(MIN_SECONDS_BETWEEN, TimeUnit.SECONDS);
    }

    private void trackDeleteAttempt(SavedSearch search) {
        Uri uri = Uri.parse(search.getSearchUrl());
        String category = MiscUtils.defaultIfNull(uri.getQueryParameter("categoryId"), defaultCategoryId);
        String location = MiscUtils.defaultIfNull(uri.getQueryParameter("locationId"), defaultLocationId);
        analytics.setPageName("HomeSaved").setCategory(category).setLocation(location).trackSecondaryAction("SavedSearchDeleteAttempt");
    }
}
