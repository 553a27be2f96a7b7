package com.ebay.app.common.profile;

import com.ebay.app.common.JsonFileCache;
import com.ebay.app.common.models.HierarchicalItem;
import com.ebay.app.common.networking.ResponseSource;
import com.ebay.app.common.networking.api.HttpErrorMapper;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.startup.SplashTaskEvent;
import com.ebay.app.common.utils.ApiCallback;
import com.ebay.core.logging.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * A special kind of repository that deals with hierarchical data.
 *
 * @param <T> The type of data handled by this repository
 */
public abstract class HierarchicalRepository<T extends HierarchicalItem<T>> {
    // Duration to cache the data
    private static final long cacheDurationMs = TimeUnit.HOURS.toMillis(1);

    /**
     * currentItem and itemsById are replaced together by setCurrentItem and cleared together by
     * clear. Emptiness is judged by currentItem alone.
     */
    private T currentItem;
    private Map<String, T> itemsById;
    private boolean loading;

    /**
     * Callbacks are held weakly and drained on each notification, so each one gets at most one
     * onSuccess or onError. A callback whose referent was collected is dropped silently.
     */
    private ConcurrentLinkedQueue<WeakReference<ApiCallback<Void>>> callbacks = new ConcurrentLinkedQueue<>();
    /**
     * Maps lowercased names to lowercased IDs. It only grows: neither setCurrentItem nor clear
     * resets it, so entries from earlier trees stay.
     */
    private Map<String, String> idByName = new HashMap<>();

    /**
     * 0 means never fetched, so isCacheFresh stays false until the first successful or 304
     * response.
     */
    private long lastFetchTime = 0L;

    private final io.reactivex.subjects.BehaviorSubject<SplashTaskEvent.TaskCancelled> dataSubject = io.reactivex.subjects.BehaviorSubject.create();
    private final io.reactivex.subjects.BehaviorSubject<SplashTaskEvent.TaskFailed> errorSubject = io.reactivex.subjects.BehaviorSubject.create();

    protected Executor executor;

    /**
     * Handles cache retrieval / storage
     */
    protected JsonFileCache<T> dataSource;

    /**
     * Service that retrieves data from server
     */
    protected ResponseSource<T> apiService;

    protected HierarchicalRepository(JsonFileCache<T> dataSource, Executor executor, ResponseSource<T> apiService) {
        this.dataSource = dataSource;
        this.executor = executor;
        this.apiService = apiService;
    }

    /**
     * Retrieve the current item the user has selected.  This method may trigger a refresh if
     * no value is available, however null may be returned regardless.
     */
    public T getCurrentItem() {
        if (currentItem == null) {
            // We have no value. Refresh the data, and then return the default value.
            refreshIfEmpty();
            // refresh only schedules work on the executor, so this returns fetchDefault at once
            // rather than waiting for loaded data.
            return fetchDefault();
        } else {
            return currentItem;
        }
    }

    /**
     * Retrieve the items mapped by their ID's. This always returns a map, never null.
     */
    public Map<String, T> getItemsById() {
        if (itemsById == null) {
            refreshIfEmpty();
            // A new empty map on each call; anything written into it is lost.
            return new HashMap<>();
        }
        return itemsById;
    }

    /**
     * Given an item ID, retrieve that item.
     *
     * @param id The ID of the item
     * @return The found item.  If not found, or there's no data available at all, returns the
     * current item.
     */
    public T getItem(String id) {
        // A null or unknown ID falls back to the current item, which may itself be null.
        if (id != null && getItemsById().get(id) != null) {
            return getItemsById().get(id);
        } else {
            return getCurrentItem();
        }
    }

    /** Same as getItem. */
    public T get(String id) {
        return getItem(id);
    }

    /** Same as getItem. */
    public T getById(String id) {
        return getItem(id);
    }

    /** Same as getItem. */
    public T findById(String id) {
        return getItem(id);
    }

    /**
     * Given a list of item IDs, retrieve their items. Items that are missing will be ignored.
     *
     * @param ids A list of IDs to look up
     */
    public List<T> getItems(List<String> ids) {
        List<T> filteredList = new ArrayList<>();

        // ids must not be null. Unknown IDs are skipped, so three IDs with one unknown give two
        // items.
        for (String id : ids) {
            T item = getItemsById().get(id);
            if (item != null) {
                filteredList.add(item);
            }
        }

        return filteredList;
    }

    /**
     * Given an item ID, resolve the current ID
     *
     * @param id The reference to resolve
     * @return The current ID for this item
     */
    public String resolveId(String id) {
        // Any exception, including getItem yielding null because nothing is loaded, returns the
        // input ID unchanged.
        try {
            T item = getItem(id);
            return item.getId();
        } catch (Exception e) {
            Logger.logErrorWithThrowable(getLogTag(), "Failed to get " + id + " for " + getClass().getSimpleName() + ".  Assuming ID is valid", e);
            // We have no repository data, so we'll assume it's a valid ID
            return id;
        }
    }

    /**
     * Refresh the data.
     */
    public void refresh() {
        refresh(null);
    }

    /**
     * Refresh the data.  If data is already available, the callback is called immediately and a
     * server fetch is scheduled.  Otherwise, unless a load is already running, the cache is
     * reloaded and a server fetch is scheduled.
     *
     * @param callback A callback to be fired when refresh is complete
     */
    public void refresh(ApiCallback<Void> callback) {
        // The callback is queued before notifying, so the notifySuccess below reaches it.
        addCallback(callback);

        // With data present the callback fires synchronously here. The scheduled fetch may still
        // skip the network if the cache is fresh.
        if (!isEmpty()) {
            notifySuccess();
            scheduleFetch();
        } else if (!loading) {
            // Only when empty and idle. If a load is running, the callback waits in the queue for
            // that load's notification.
            scheduleRefresh();
            scheduleFetch();
        }
    }

    /**
     * Schedule a cache reload
     */
    private void scheduleRefresh() {
        // Set before handing off, so a refresh arriving meanwhile does not schedule a second cache
        // reload.
        loading = true;
        executor.execute(this::reloadFromCache);
    }

    /**
     * Reload data from the cache
     */
    private void reloadFromCache() {
        // A cache miss or rejected item sends no notification; queued callbacks wait for the
        // server fetch.
        if (loadCachedItem()) {
            notifySuccess();
        }
        loading = false;
    }

    /**
     * Schedule a server fetch
     */
    private void scheduleFetch() {
        loading = true;
        executor.execute(this::fetchFromServer);
    }

    /**
     * Add a callback to be executed when data is available.  Packaged as a weak reference so we
     * don't accidentally leak.
     */
    private void addCallback(ApiCallback<Void> callback) {
        if (callback != null) {
            synchronized (this) {
                callbacks.add(new WeakReference<>(callback));
            }
        }
    }

    /**
     * Fetch from the server.
     */
    private void fetchFromServer() {
        // If the cache is fresh, we can skip this call
        if (isCacheFresh()) {
            notifySuccess();
            loading = false;
            return;
        }

        try {
            // Passes true when nothing has been loaded yet.
            Response<T> response = apiService.fetch(currentItem == null);
            if (response != null && response.isSuccessful()) {
                // Parse the data so we have a new proposed value
                T newItem = copyItem(response.body());

                // Use the new value
                setCurrentItem(newItem);
                // Set only after a successful body or a 304, which restarts the one-hour freshness
                // window.
                lastFetchTime = System.currentTimeMillis();

                // Notify callbacks
                notifySuccess();

                // Cache the data so we'll see it instantly next time
                dataSource.save(newItem);
            } else {
                // A 304 is a success response, as the cache is being reported as up to date.  So
                // we treat it as valid, to bypass future retrieval attempts
                int code = response == null ? 500 : response.code();
                // A 304 restarts the freshness window without changing currentItem. A null
                // response was mapped to 500 above and takes the error path.
                if (code == 304) {
                    lastFetchTime = System.currentTimeMillis();
                    notifySuccess();
                } else {
                    notifyError(new ApiError(HttpErrorMapper.toErrorCode(code), code, response != null ? response.message() : null));
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here; anything else propagates to the executor, though
            // the finally block still clears loading.
            Logger.logErrorWithThrowable(getLogTag(), "Exception attempting to call retrieve data from server", e);
            notifyError(ApiError.networkFailure());
        } finally {
            loading = false;
        }
    }

    /**
     * Calculate if the cache is fresh enough to bypass firing a server request
     */
    private boolean isCacheFresh() {
        // Fetched at t=0, the data stays fresh until t=3,600,000 ms. A loaded item is also
        // required, so after clear the next fetch always goes to the server.
        return currentItem != null && lastFetchTime >= System.currentTimeMillis() - cacheDurationMs;
    }

    /**
     * Notify success callbacks and reactive subscribers
     */
    private void notifySuccess() {
        // Holding the lock while draining keeps addCallback from adding entries mid-drain from
        // another thread.
        synchronized (this) {
            dataSubject.onNext(SplashTaskEvent.TaskCancelled.INSTANCE);
            WeakReference<ApiCallback<Void>> callback;
            while ((callback = callbacks.poll()) != null) {
                ApiCallback<Void> callbackValue = callback.get();
                if (callbackValue != null) {
                    callbackValue.onSuccess(null);
                }
            }
        }
    }

    /**
     * Notify error callbacks and reactive subscribers
     */
    private void notifyError(ApiError error) {
        synchronized (this) {
            errorSubject.onNext(new SplashTaskEvent.TaskFailed(error));
            WeakReference<ApiCallback<Void>> callback;
            while ((callback = callbacks.poll()) != null) {
                ApiCallback<Void> callbackValue = callback.get();
                if (callbackValue != null) {
                    callbackValue.onError(error);
                }
            }
        }
    }

    /**
     * The data stream
     */
    public io.reactivex.Observable<SplashTaskEvent.TaskCancelled> getDataObservable() {
        return dataSubject;
    }

    /**
     * The error stream
     */
    public io.reactivex.Observable<SplashTaskEvent.TaskFailed> getErrorObservable() {
        return errorSubject;
    }

    /**
     * Returns whether or not this repository has any subscribed observers for the
     * error observable.
     *
     * @return True if the repository has observing listeners, False otherwise.
     */
    public boolean hasErrorObservers() {
        return errorSubject.hasObservers();
    }

    /**
     * Load the data from the cache
     */
    private boolean loadCachedItem() {
        // Unchecked cast of dataSource.load to T. accept lets subclasses reject cached data before
        // it is used.
        T cached = copyItem((T) dataSource.load());
        // cached item may be null if there is no data in the cache
        if (cached != null && accept(cached)) {
            setCurrentItem(cached);
            return currentItem != null;
        } else {
            return false;
        }
    }

    /**
     * Perform any copy operation on the loaded item.  This may be required depending on the kind
     * of data objects your repository handles.
     */
    private T copyItem(T input) {
        if (shouldCopyItems() && input != null) {
            // Copies only when shouldCopyItems is true; a null input passes through unchanged.
            return new TreeDeduplicator<T>().deduplicate(input);
        } else {
            return input;
        }
    }

    /**
     * Set the current item
     */
    protected void setCurrentItem(T item) {
        currentItem = item;
        // Rebuilt from scratch on each set. A null item gives an empty map, not null.
        itemsById = buildIdMap(currentItem);
        // onCurrentChanged runs before onItemsChanged, and both run after the maps are rebuilt.
        onCurrentChanged();
        onItemsChanged();
    }

    /**
     * Build an ID map
     */
    private Map<String, T> buildIdMap(T item) {
        Map<String, T> map = new HashMap<>();
        indexItem(item, map);
        return map;
    }

    /**
     * Index an item.  Used by the ID map builder.
     */
    private void indexItem(T item, Map<String, T> index) {
        if (item == null) {
            return;
        }
        // Pre-order traversal, so on a duplicate ID the later-visited item wins. getId and getName
        // must be non-null for every node.
        index.put(item.getId(), item);
        idByName.put(item.getName().toLowerCase(), item.getId().toLowerCase());

        for (T subItem : item.getChildren()) {
            indexItem(subItem, index);
        }
    }

    /**
     * The total number of items this repository manages.
     */
    public int getItemCount() {
        return itemsById != null ? itemsById.size() : 0;
    }

    /**
     * True if this repository has no data
     */
    public boolean isEmpty() {
        return currentItem == null;
    }

    /**
     * Clear all currently managed data.  Does not delete the cache.  This may be used in cases
     * where the user should lose cached data.
     */
    public void clear() {
        // lastFetchTime and queued callbacks are kept. Since isEmpty is now true, the next refresh
        // reloads from the cache.
        itemsById = null;
        currentItem = null;
    }

    /**
     * Clears the managed data and deletes the cache file too, so the next refresh loads from the
     * server.
     */
    public void clearCache() {
        dataSource.clear();
        clear();
    }

    /**
     * Called when no data is available yet.
     */
    private void refreshIfEmpty() {
        refresh();
    }

    /**
     * @return Return the ID of the current item
     */
    public String getCurrentId() {
        // Throws NullPointerException when both currentItem and fetchDefault are null.
        return getCurrentItem().getId();
    }

    /**
     * @return Return a list containing ONLY the current ID or IDs
     */
    public List<String> getCurrentIds() {
        // Returns a mutable single-element list, so callers may add to it.
        return new ArrayList<>(Arrays.asList(getCurrentId()));
    }

    /**
     * Used to determine what to use in an exception log
     */
    protected abstract String getLogTag();

    /**
     * Used to evaluate loaded data.
     *
     * @param item The newly loaded item
     * @return True if the data should be accepted.
     */
    protected abstract boolean accept(T item);

    /**
     * Delegate used to notify that our current ID has changed. This is called before
     * onItemsChanged.
     */
    protected abstract void onCurrentChanged();

    /**
     * Whether loaded items should be copied before use.
     */
    protected boolean shouldCopyItems() {
        // With false, copyItem returns loaded items as they are.
        return false;
    }

    /**
     * Delegate to notify that the item list has changed.
     */
    protected abstract void onItemsChanged();

    /**
     * Used to get a default item if none has been loaded.  This can only return data stored locally
     * and should not generate a request.
     */
    protected abstract T fetchDefault();
}
