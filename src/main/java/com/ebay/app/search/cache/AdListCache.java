/*
 * Loads ad lists per string key through an identity repository and treats a cached list as expired
 * one hour after it was stored. loadAds queues a task on a TaskQueue. When that task runs, it
 * wraps the API call in a Callable and hands it to load, which first drops the cached entry if it
 * has expired. The repository hooks putCached and onLoaded route to cacheAds and deliverAds, which
 * record the fetch time and pass the result on. Delivery and error both call runNext, so the next
 * queued request starts only after the current one finishes.
 */
package com.ebay.app.search.cache;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.IdentityRepository;
import com.ebay.app.common.profile.TaskQueue;
import com.ebay.app.common.profile.TrackedRunnable;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class AdListCache extends IdentityRepository {

    private final ApiService apiService;
    /**
     * Holds the time in milliseconds at which each key was last cached; isExpired reads it, and
     * removeCached clears it together with the cached entry.
     */
    private ConcurrentHashMap<String,Long> fetchTimes = new ConcurrentHashMap<>();
    private TaskQueue requestQueue = new TaskQueue();

    /**
     * One hour, which is 3,600,000 ms.
     */
    private static final long cacheTtlMillis = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);

    private static AdListCache instance;
    private static final Object lock = new Object();

    /**
     * Package-private so that another ApiService can be supplied; getInstance uses the default
     * repository.
     */
    AdListCache(ApiService apiService){
        this.apiService = apiService;
    }

    private AdListCache(){
        this(ApiRepositoryImpl.getDefault());
    }

    /**
     * Creation is guarded by lock, so concurrent first calls build only one instance.
     */
    public static AdListCache getInstance(){
        synchronized (lock){
            if (instance == null){
                instance = new AdListCache();
            }
        }
        return instance;
    }

    /**
     * Schedules a load of the ads for the given key.
     *
     * @param key the key to load ads for
     */
    public void loadAds(final String key){
        // A null key schedules nothing.
        if (key != null){
            requestQueue.enqueueAndRun(new RequestTask(key, new Runnable() {
                @Override
                public void run() {
                    Callable<Call<AdList>> callable = new Callable<Call<AdList>>() {
                        @Override
                        public Call<AdList> call() {
                            return fetchAds();
                        }

                        public Call<AdList> fetchAds(){
                            // The key is passed to getUsersAdCount as is.
                            return apiService.getUsersAdCount(key);
                        }
                    };
                    load(key, callable);
                }
            }));
        }
    }

    private class RequestTask extends TrackedRunnable {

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

            // Equality and hashCode depend only on key, so two tasks for the same key compare
            // equal whatever runnable they wrap.
            if (key != null ? !key.equals(that.key) : that.key != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return key != null ? key.hashCode() : 0;
        }
    }

    @Override
    protected void load(String key, Callable call){
        // An expired entry is removed, together with its fetch time, before the call is passed to
        // the parent load.
        if (isExpired(key)){
            removeCached(key);
        }
        super.load(key, call);
    }

    @Override
    protected Object normalize(Object datum) {
        return processAds((AdList) datum);
    }

    @Override
    protected void putCached(String key, Object ads){
        cacheAds(key, (AdList) ads);
    }

    @Override
    protected void onLoaded(String key, Object ads){
        deliverAds(key, (AdList) ads);
    }

    protected void cacheAds(String key, AdList ads){
        fetchTimes.put(key, System.currentTimeMillis());
        super.putCached(key, ads);
    }

    protected void deliverAds(String key, AdList ads){
        super.onLoaded(key, ads);
        // Each delivered result releases the next queued request; onError does the same for
        // failures.
        requestQueue.runNext();
    }

    @Override
    protected void onError(String key, ApiError error){
        super.onError(key, error);
        requestQueue.runNext();
    }

    @Override
    protected void removeCached(String key){
        fetchTimes.remove(key);
        super.removeCached(key);
    }

    private boolean isExpired(String key){
        if (key != null && fetchTimes.containsKey(key)) {
            long fetchTime = fetchTimes.get(key);
            long now = System.currentTimeMillis();
            // A key is expired once its fetch is older than the TTL: fetched at 1,000,000, it is
            // expired at now 4,600,001 (threshold 1,000,001) but not at 4,600,000.
            return (fetchTime < now - cacheTtlMillis);
        }
        // A null key or one never cached counts as not expired, so load removes nothing for it.
        return false;
    }

    /**
     * Hook reached through normalize; here it returns the list unchanged.
     */
    protected AdList processAds(final AdList ads){
        return ads;
    }
}
