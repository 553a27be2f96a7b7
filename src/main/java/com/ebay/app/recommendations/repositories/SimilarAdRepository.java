/*
 * Fetches, caches and serves the ads similar to one ad, identified by the stored id, as a
 * read-only repository. getAds chooses between delivering the cached list and queueing a fetch
 * task. The task records the request time, calls the similar-ads API, and hands results or errors
 * to the base repository's caching and error paths. Staleness is judged against a five-minute
 * window. The mutation methods either throw or, for addAd, do nothing.
 */
package com.ebay.app.recommendations.repositories;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.TaskQueue;
import com.ebay.app.common.profile.TrackedRunnable;
import com.ebay.app.myAds.deletion.DeleteAdRequest;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 *  Ad repository used to retrieve ads that are similar to the ad with the given ad id.
 */
public class SimilarAdRepository extends BaseRecommendedAdRepository {

    protected final ApiService mApiProxyInterface;

    /**
     * Uses the default API service and a new task queue; the three-argument form lets callers
     * supply both.
     */
    SimilarAdRepository(String id) {
        this(id, ApiRepositoryImpl.getDefault(), new TaskQueue());
    }

    SimilarAdRepository(String id,
                        ApiService apiProxyInterface,
                        TaskQueue taskQueue) {
        super(taskQueue, id);

        mApiProxyInterface = apiProxyInterface;
        // The cache counts as stale after 5 minutes, that is 300000 ms, replacing the base value.
        TIME_UNTIL_CACHE_IS_STALE = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);
    }

    /**
     * When nothing is cached and no refresh was asked for, an empty list is delivered, unless the
     * stale window has passed; in that case the call is upgraded to a forced refresh. A forced
     * refresh shows progress and queues one fetch for the first page. Otherwise the cached list is
     * delivered at once, and a background fetch follows if the list is older than five minutes.
     */
    @Override
    public void getAds(boolean forceRefresh, boolean searchIsDirty) {
        this.mForcingRefresh = forceRefresh;

        // No ads have been retrieved yet.
        if (getCurrentSize() == 0 && !isForcingRefresh()) {
            if (enoughTimePassed()) {
                // The cache is stale. Now refresh ads.
                mForcingRefresh = true;
            } else {
                // The cache is not stale yet, do not refresh ads.
                deliverAdsList(false);
                notifyPageView();
                return;
            }
        }

        if (isForcingRefresh()) {
            updateProgress(true);
            mRepositoryTaskQueue.enqueueAndRun(createGetAdsTask(0, mPageSize));
        } else {
            deliverAdsList(false);
            notifyPageView();

            // Check for freshness of ad list (is it old enough for the list to be refreshed?)
            if (enoughTimePassed()) {
                // This branch is reached only with a non-empty cache, since the empty case above
                // either returns or sets the force flag.
                mForcingRefresh = true;
                mRepositoryTaskQueue.enqueueAndRun(createGetAdsTask(0, mPageSize));
            }
        }
    }

    /**
     * Wraps the fetch in a task keyed by mId; success passes the AdList to cacheAndNotifyListeners
     * and failure goes to onNetworkErrorWhileRetrievingAds.
     */
    @Override
    protected TrackedRunnable createGetAdsTask(int startIndex, int endIndex) {
        return new SimilarRepositoryTask(mId, new Runnable() {
            @Override
            public void run() {
                // The timestamp is taken when the request is sent, not when it completes, so the
                // five-minute window starts before the response arrives.
                mLastUpdateTime = System.currentTimeMillis();
                mApiProxyInterface.getSimilarAds(mId).enqueue(new SimpleApiCallback<AdList>() {
                    @Override
                    public void onSuccess(AdList results) {
                        cacheAndNotifyListeners(results);
                    }

                    @Override
                    public void onFail(ApiError error) {
                        onNetworkErrorWhileRetrievingAds(error);
                    }
                });
            }
        });
    }

    // -- Unsupported/no-op methods:

    @Override
    protected TrackedRunnable createAddTask(Ad ad) {
        throw new UnsupportedOperationException();
    }

    /**
     * Adding is silently ignored, unlike the mutation methods below, which throw
     * UnsupportedOperationException.
     */
    @Override
    public void addAd(Ad ad) {
    }

    @Override
    public void updateAd(Ad ad) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected TrackedRunnable createUpdateTask(Ad ad) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteAd(Ad ad) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteAdsAfterDelay(List<Ad> ads, long delay) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void undoDelayedDeletions() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteAllAds() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected TrackedRunnable createDeleteTask(Ad ad, int position, DeleteAdRequest deleteAdRequest) {

        throw new UnsupportedOperationException();
    }

    /**
     * Equality and hash depend only on the ad id, so two fetch tasks for the same id compare equal
     * whatever runnable they wrap; a null id equals only another null id.
     */
    private class SimilarRepositoryTask extends TrackedRunnable {

        private String mId;

        SimilarRepositoryTask(String id, Runnable runnable) {
            super(runnable);
            mId = id;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof SimilarRepositoryTask)) {
                return false;
            }

            SimilarRepositoryTask runnable = (SimilarRepositoryTask)o;
            return (mId != null) ? mId.equals(runnable.mId) : runnable.mId == null;
        }

        @Override
        public int hashCode() {
            return mId != null ? mId.hashCode() : 0;
        }
    }
}
