/*
 * Holds one shared in-memory map of search metadata keyed by category id, loaded through the API
 * service and reported to two listener sets. Metadata listeners receive results, while ApiView
 * listeners see progress and errors. loadMetaData answers from the map only while a single global
 * load time is under an hour old; otherwise it records the time and fetches on the executor.
 * pendingKeys stops a second request for an id already in flight. The package-private constructor
 * accepts the executor, service and clock, and getInstance builds the singleton with a
 * single-thread executor, the default repository and the system clock.
 */
package com.ebay.app.search.cache;

import android.text.TextUtils;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.common.models.ad.raw.RawCapiAttribute;
import com.ebay.app.common.networking.ApiView;
import com.ebay.app.common.networking.api.HttpErrorMapper;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.Clock;
import com.ebay.app.search.models.SearchMetaData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

/**
 * In-memory cache for {@link SearchMetaData} objects
 */
public class SearchMetaDataCache {
    private static SearchMetaDataCache instance;
    private static final Object lock = new Object();

    /**
     * One hour, that is 3,600,000 ms.
     */
    static final long cacheDurationMillis = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);

    private final Set<MetaDataListener> listeners = Collections.synchronizedSet(Collections.newSetFromMap(
            new ConcurrentHashMap<MetaDataListener, Boolean>()));

    private final Set<ApiView> progressListeners = Collections.synchronizedSet(Collections.newSetFromMap(
            new ConcurrentHashMap<ApiView, Boolean>()));

    /**
     * Category ids whose metadata request has been sent but not answered yet;
     * prevents the same request from being sent again meanwhile.
     */
    private final List<String> pendingKeys = new ArrayList<>();


    /**
     * Hashtable rejects null keys and values.
     */
    private Hashtable<String, SearchMetaData> metaDataByKey = new Hashtable<>();
    /**
     * One time shared by all categories: a fetch for any id restarts the hour for every cached id.
     * Starting at 0 makes the first load stale.
     */
    private long lastLoadTime = 0;

    private final ApiService service;
    private Executor executor;
    private Clock timeProvider;

    SearchMetaDataCache(Executor executor, ApiService apiService, Clock timeProvider) {
        this.executor = executor;
        this.service = apiService;
        this.timeProvider = timeProvider;
    }

    private SearchMetaDataCache() {
        this(Executors.newSingleThreadExecutor(),
                ApiRepositoryImpl.getDefault(),
                new Clock.SystemClock());
    }

    public static SearchMetaDataCache getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new SearchMetaDataCache();
            }
        }
        return instance;
    }

    public SearchMetaData getMetaData(String categoryId) {
        // A null or empty id returns null without touching the table, which would throw on a null
        // key.
        return !TextUtils.isEmpty(categoryId) ? metaDataByKey.get(categoryId) : null;
    }

    /**
     * Returns the label of the first attribute with a matching name whose supported value equals
     * rawValue; returns null when no metadata is cached or nothing matches.
     */
    public String getLocalizedLabel(String categoryId, String attributeName, String rawValue) {
        SearchMetaData metaData = getMetaData(categoryId);
        if (metaData != null) {
            for (RawCapiAttribute attribute : metaData.attributesList) {
                if (attribute.name.equals(attributeName)) {
                    for (SupportedValue supportedValue : attribute.supportedValues) {
                        if (supportedValue.value.equals(rawValue)) {
                            return supportedValue.localizedLabel;
                        }
                    }
                }
            }
        }
        return null;
    }

    public void loadMetaData(String categoryId) {
        if (categoryId == null) {
            // A null id is replaced by the id returned from CategoryManager.getCurrentCategoryId().
            categoryId = CategoryManager.getCurrentCategoryId();
        }

        if (!isStale() && metaDataByKey.containsKey(categoryId)) {
            // A cached hit is delivered synchronously on the caller's thread with no progress
            // events.
            notifyMetaDataLoaded(categoryId, metaDataByKey.get(categoryId));
        } else {
            notifyProgress(true);
            // The time is set before the fetch, so it moves even when the request is skipped as
            // pending or fails.
            lastLoadTime = timeProvider.now().getTime();
            fetchMetaData(categoryId);
        }
    }

    private void fetchMetaData(final String categoryId) {
        boolean isNewKey;
        synchronized (pendingKeys) {
            // The check and the add sit under one lock, so only one caller can claim an id. A
            // skipped caller has already shown progress and relies on the running request to hide
            // it.
            isNewKey = !pendingKeys.contains(categoryId) && pendingKeys.add(categoryId);
        }
        if (isNewKey) {

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Call<SearchMetaData> call = service.getSearchMetaData(categoryId);
                    Response<SearchMetaData> response;
                    try {
                        response = call.execute();
                    } catch (IOException e) {
                        response = HttpErrorMapper.unavailableResponse();
                    }

                    if (response.isSuccessful()) {
                        // A successful response with a null body stores nothing but still hides
                        // progress.
                        handleMetaDataResponse(categoryId, response.body());
                    } else {
                        notifyError(HttpErrorMapper.toApiError(response));
                        notifyProgress(false);
                    }

                    synchronized (pendingKeys) {
                        // The id is freed only after listeners were notified, whatever the
                        // outcome, so a later call can fetch it again.
                        pendingKeys.remove(categoryId);
                    }
                }
            });
        }
    }

    private void handleMetaDataResponse(String categoryId, SearchMetaData body) {
        if (body != null) {
            // The body is changed only for the literal id "55555", before it is stored and sent to
            // listeners.
            if (categoryId.equals("55555")) {
                sanitizeMetaData(body);
            }
            putMetaData(categoryId, body);
            notifyMetaDataLoaded(categoryId, body);
        }
        notifyProgress(false);
    }

    private void sanitizeMetaData(SearchMetaData body) {
        if (body != null) {
            if(body.sortTypes != null) {
                //find and remove unsupported sort values
                List<SupportedValue> removeValues = new ArrayList<>();
                for (SupportedValue value : body.sortTypes.supportedValues) {
                    if ("PRICE_ASCENDING".equals(value.value)
                            || "PRICE_DESCENDING".equals(value.value)) {
                        removeValues.add(value);
                    }
                }
                body.sortTypes.supportedValues.removeAll(removeValues);
            }
            // Both price fields are marked only when both are present; a lone min or max price
            // stays unchanged.
            if (body.maxPrice != null && body.minPrice != null) {
                body.maxPrice.searchParam = "unsupported";
                body.minPrice.searchParam = "unsupported";
            }
        }
    }

    private void putMetaData(String categoryId, SearchMetaData searchMetaData) {
        metaDataByKey.put(categoryId, searchMetaData);
    }

    private boolean isStale() {
        // For example, with now at 5,000,000 ms and lastLoadTime at 1,000,000, the cutoff is
        // 1,400,000 and the data counts as stale.
        return lastLoadTime < timeProvider.now().getTime() - cacheDurationMillis;
    }

    private void notifyMetaDataLoaded(String categoryId, SearchMetaData metaData) {
        // Callbacks hold the set's lock and run on the executor thread for fetched data or on the
        // caller's thread for cached hits.
        synchronized (listeners) {
            for (MetaDataListener listener : listeners) {
                listener.onMetaDataLoaded(categoryId, metaData);
            }
        }
    }

    private void notifyProgress(boolean isLoading) {
        // Progress and error callbacks share the progressListeners lock, so they never interleave
        // with adding or removing these listeners.
        synchronized (progressListeners) {
            for (ApiView observer : progressListeners) {
                if (isLoading) {
                    observer.showProgress();
                } else {
                    observer.hideProgress();
                }
            }
        }
    }

    private void notifyError(ApiError apiError) {
        synchronized (progressListeners) {
            for (ApiView observer : progressListeners) {
                observer.onCapiError(apiError);
            }
        }
    }

    public void addListener(MetaDataListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(MetaDataListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void addProgressListener(ApiView progressListener) {
        synchronized (progressListeners) {
            if (!progressListeners.contains(progressListener)) {
                progressListeners.add(progressListener);
            }
        }
    }

    public void removeProgressListener(ApiView progressListener) {
        synchronized (progressListeners) {
            progressListeners.remove(progressListener);
        }
    }

    public interface MetaDataListener {
        void onMetaDataLoaded(String categoryId, SearchMetaData metaData);
    }
}
