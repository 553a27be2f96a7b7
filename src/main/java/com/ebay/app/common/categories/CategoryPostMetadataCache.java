/*
 * Keeps post-ad metadata per category id in memory for one hour and reports results through the
 * EventBus rather than through return values. load() either posts a clone of a fresh cached entry
 * at once or starts an asynchronous request, marking the id in flight so that loads for it return
 * silently while it is marked. On success the callback stores the result and posts a
 * PostMetadataFetchSuccessEvent; on failure it posts an ApiHolder with the error. Callers receive
 * clones, so changes they make never reach the cached objects.
 */
package com.ebay.app.common.categories;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.categories.models.CategoryPostMetadata;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.Clock;
import com.ebay.app.postAd.events.ApiHolder;
import com.ebay.app.postAd.events.PostMetadataFetchSuccessEvent;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class CategoryPostMetadataCache {

    private static CategoryPostMetadataCache instance;

    /**
     * This class is inner rather than static because its constructor reads the outer instance's
     * clock to stamp the fetch time.
     */
    private class CachedMetadata {
        CategoryPostMetadata metadata;
        Date fetchedAt;

        CachedMetadata(CategoryPostMetadata metadata) {
            this.metadata = metadata;
            this.fetchedAt = clock.now();
        }
    }

    /**
     * The map is static, so every instance of this class shares its entries, while each instance
     * has its own in-flight set.
     */
    private static final Map<String, CachedMetadata> cache = new ConcurrentHashMap<>();
    private ApiService api;
    private org.greenrobot.eventbus.EventBus eventBus;
    private Clock clock;

    private Set<String> inFlight = new HashSet<>();

    /**
     * One hour is 3600000 ms.
     */
    static final long cacheTtlMillis = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);

    static Map getCache() {
        return cache;
    }

    CategoryPostMetadataCache(ApiService api, Clock clock, org.greenrobot.eventbus.EventBus eventBus) {
        this.api = api;
        this.clock = clock;
        this.eventBus = eventBus;
    }

    public static CategoryPostMetadataCache getInstance() {
        if (instance == null) {
            instance = new CategoryPostMetadataCache();
        }

        return instance;
    }

    private CategoryPostMetadataCache() {
        this(ApiRepositoryImpl.getDefault(), new Clock.SystemClock(), org.greenrobot.eventbus.EventBus.getDefault());
    }

    public void load(final String categoryId) {
        // A request already running for this id makes the call return at once, and no event is
        // posted for it.
        if (isInFlight(categoryId)) {
            return;
        }

        CachedMetadata cached = cache.get(categoryId);
        if (cached != null && !isExpired(cached)) {
            eventBus.post(new PostMetadataFetchSuccessEvent(cached.metadata.clone()));
        } else {
            markInFlight(categoryId);
            Call<CategoryPostMetadata> call = api.getPostMetadata(categoryId);
            call.enqueue(new SimpleApiCallback<CategoryPostMetadata>() {
                @Override
                public void onSuccess(CategoryPostMetadata metadata) {
                    // Storing the entry before clearing the mark means any load that gets past the
                    // in-flight check finds the fresh entry.
                    cache.put(categoryId, new CachedMetadata(metadata));
                    clearInFlight(categoryId);
                    eventBus.post(new PostMetadataFetchSuccessEvent(metadata.clone()));
                }

                @Override
                public void onFail(ApiError error) {
                    clearInFlight(categoryId);
                    eventBus.post(new ApiHolder(error));
                }
            });
        }
    }

    private void markInFlight(String categoryId) {
        synchronized (inFlight) {
            inFlight.add(categoryId);
        }
    }

    private void clearInFlight(String categoryId) {
        synchronized (inFlight) {
            inFlight.remove(categoryId);
        }
    }

    private boolean isInFlight(String categoryId) {
        synchronized (inFlight) {
            return inFlight.contains(categoryId);
        }
    }

    /**
     * The TTL is ignored here, so an expired entry is still returned. A null or unknown id gives
     * null.
     */
    public CategoryPostMetadata getCached(String categoryId) {
        if (categoryId == null || !cache.containsKey(categoryId)) {
            return null;
        }

        return cache.get(categoryId).metadata.clone();
    }

    /**
     * Empties only the entry map; ids still marked in flight stay marked until their callbacks
     * run.
     */
    public void clear() {
        cache.clear();
    }

    private boolean isExpired(CachedMetadata cached) {
        // An entry expires once it is older than the TTL: fetched at 0 ms, it is still fresh at
        // 3600000 ms and expired from 3600001 ms.
        return cached.fetchedAt.getTime() < clock.now().getTime() - cacheTtlMillis;
    }
}
