/*
 * Base for paged ad lists. It keeps an in-memory cache of ads, paging counters, a staleness
 * timestamp, and two listener sets: one for data changes and one for progress, errors and
 * analytics views. Subclasses build TrackedRunnable tasks for fetching, adding, updating and
 * deleting, and run them through the shared TaskQueue. A successful page goes to
 * cacheAndNotifyListeners and a failure to onNetworkErrorWhileRetrievingAds. Both end in
 * cleanUpAfterSuccessOrFailure, which clears the refresh flags and starts the next queued task.
 * Delayed deletions record cache positions and enqueue delete tasks when their timer fires.
 */
package com.ebay.app.common.profile;

import android.os.Bundle;

import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.ApiView;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.myAds.deletion.DeleteAdRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AdRepository {
    /**
     * Wrapped in synchronizedSet so the synchronized(set) blocks below share the wrapper's lock
     * with its own add and remove calls.
     */
    protected final Set<AdRepositoryUpdateListener> mAdRepositoryUpdateListeners = Collections.synchronizedSet(Collections.newSetFromMap(new ConcurrentHashMap<AdRepositoryUpdateListener, Boolean>()));
    protected final Set<ApiView> mNetworkStatusCallbacks = Collections.synchronizedSet(Collections.newSetFromMap(new ConcurrentHashMap<ApiView, Boolean>()));
    /**
     * Each call on the list is locked. getCachedAds and deliverAdsList hand out copies, so no
     * listener holds the live cache.
     */
    protected final List<Ad> mAdCache = Collections.synchronizedList(new ArrayList<Ad>());
    /**
     * Ads listed here are stripped from every incoming page before it is merged. resetContent
     * empties it.
     */
    protected List<Ad> mBlackList = new ArrayList<Ad>();
    protected AdList mLastPageOfAdsLoaded = new AdList();
    /**
     * While this is -1, canLoadMore is false, because no size is below -1.
     */
    protected int mTotalAds = -1;  // total gets updated with response
    protected int mCurrentPage = 0;
    /**
     * No page cap until setMaxPage is called.
     */
    protected int mMaxPage = Integer.MAX_VALUE;
    protected int mPageSize = 20;
    protected boolean mSilentlyUpdating = false;
    protected boolean mForcingRefresh = false;
    protected long mLastUpdateTime = 0;
    /**
     * Age in milliseconds after which the cache counts as stale. At 0, any update from an earlier
     * millisecond is already stale.
     */
    protected long TIME_UNTIL_CACHE_IS_STALE = 0;
    /**
     * Shared with subclasses' tasks; cleanUpAfterSuccessOrFailure and resetContent drive it.
     */
    protected TaskQueue mRepositoryTaskQueue;
    protected String mRecommendationId;

    // *** Section that should be implementable by concrete repositories ***

    public abstract void getAds(final boolean deferred, final boolean silently);

    protected abstract TrackedRunnable createGetAdsTask(final int page, final int pageSize);

    protected abstract TrackedRunnable createAddTask(final Ad ad);

    protected abstract TrackedRunnable createUpdateTask(final Ad ad);

    protected abstract TrackedRunnable createDeleteTask(final Ad ad, final int position, final DeleteAdRequest deleteRequest);

    public abstract void updateAd(final Ad ad);

    public abstract void addAd(final Ad ad);

    public abstract void deleteAd(final Ad ad);

    public abstract void deleteAllAds();

    public abstract void deleteAdsAfterDelay(final List<Ad> ads, final long omsTimeout);

    public abstract void undoDelayedDeletions();

    // Override this in a concrete implementations
    protected void enableCrossPromoIfApplicable(final int position, final Ad ad) {

    }

    protected AdRepository(final TaskQueue repositoryTaskQueue) {
        mRepositoryTaskQueue = repositoryTaskQueue;
    }

    // Requests a refresh only if the cache is older than the given time
    public void getAds(final long timeUntilCacheIsStale) {
        // The first argument receives whether the last update is older than the given age, and
        // silently is false. Once mLastUpdateTime is 0, that flag is true for any non-negative
        // age.
        getAds(enoughTimePassed(timeUntilCacheIsStale), false);
    }

    protected void deliverCachedList() {
        deliverAdsList(false);
    }

    // --- Add all common state access here
    protected boolean isAdModificationDateDifferent(Ad cachedAd) {
        // Expects an ad equal to a cache entry. A null or empty stored modification time counts as
        // different, so the incoming copy replaces the cached one.
        int cachedAdIndex = mAdCache.indexOf(cachedAd);
        Ad adInCache = mAdCache.get(cachedAdIndex);
        String modTimeInCache = adInCache.getModificationDateTime();

        return modTimeInCache == null || "".equals(modTimeInCache) || !modTimeInCache.equals(cachedAd.getModificationDateTime());
    }

    public void updateAdInCache(Ad ad) {
        // Only ads already cached are moved; the server copy goes to index 0 and listeners get
        // onAdUpdated.
        if (ad == null || !mAdCache.contains(ad)) {
            return;
        }
        mAdCache.remove(ad);
        mAdCache.add(0, ad);
        notifyAdUpdated(ad);
    }

    // If you have your own semantics for current size, override here
    public int getCurrentSize() {
        return getCachedAds().size();
    }

    public int getLocalResultsCurrentSize() {
        return getCurrentSize();
    }

    public int getLocalResultsTotalSize() {
        return getTotalSize();
    }

    public int getTotalSize() {
        return mTotalAds;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Example: a total of 45 with 40 cached gives true; before any response the total is -1, which
     * gives false.
     */
    public boolean canLoadMore() {
        return mAdCache.size() < mTotalAds;
    }

    public List<Ad> getCachedAds() {
        return new ArrayList<Ad>(mAdCache);
    }

    public Ad getAd(final String adId) {
        if (adId == null) {
            return null;
        }

        for (Ad ad : mAdCache) {
            if (ad.getId().equals(adId)) {
                return ad;
            }
        }

        return null;
    }

    // --- Add all common broadcasting methods down here
    protected void deliverAdsList(boolean clearContents, List<Ad> toDeliver) {
        // Each listener gets its own copy, so one listener editing its list cannot affect another
        // listener or the cache.
        synchronized (mAdRepositoryUpdateListeners) {
            for (AdRepositoryUpdateListener callback : mAdRepositoryUpdateListeners) {
                callback.onDeliverAdsList(new ArrayList<>(toDeliver), clearContents);
            }
        }
    }

    protected void deliverAdsList(boolean clearContents) {
        deliverAdsList(clearContents, mAdCache);
    }

    protected void notifyAdAdded(final int position, final Ad ad) {
        synchronized (mAdRepositoryUpdateListeners) {
            for (final AdRepositoryUpdateListener callback : mAdRepositoryUpdateListeners) {
                callback.onAdAdded(position, ad);
            }
        }
    }

    protected void notifyAdRemoved(final Ad ad) {
        synchronized (mAdRepositoryUpdateListeners) {
            for (final AdRepositoryUpdateListener callback : mAdRepositoryUpdateListeners) {
                callback.onAdRemoved(ad);
            }
        }
    }

    protected void notifyAdUpdated(final Ad ad) {
        synchronized (mAdRepositoryUpdateListeners) {
            for (final AdRepositoryUpdateListener callback : mAdRepositoryUpdateListeners) {
                callback.onAdUpdated(ad);
            }
        }
    }

    // Optional override for repositories that do not support progress updates
    protected void updateProgress(boolean isUpdating) {
        // Called with true before work and with false by cleanUpAfterSuccessOrFailure.
        synchronized (mNetworkStatusCallbacks) {
            for (ApiView callback : mNetworkStatusCallbacks) {
                if (isUpdating) {
                    callback.showProgress();
                } else {
                    callback.hideProgress();
                }
            }
        }
    }

    protected void notifyApiError(ApiError error) {
        synchronized (mNetworkStatusCallbacks) {
            for (ApiView callback : mNetworkStatusCallbacks) {
                callback.onCapiError(error);
            }
        }
    }

    // Passes the last loaded page of ads to the listeners in the 'adList' extra.
    protected void notifyPageView() {
        final Bundle pageExtras = new Bundle();
        // A cleared repository still sends an empty AdList here, because resetContent puts a new
        // one in place.
        pageExtras.putParcelable("adList", mLastPageOfAdsLoaded);

        notifyPageView(pageExtras);
    }

    // Same as notifyPageView(), without including an ad list
    protected void notifyPageView(Bundle bundle) {
        synchronized (mNetworkStatusCallbacks) {
            for (final ApiView callback : mNetworkStatusCallbacks) {
                callback.triggerAnalyticsPageViewOrEvent(bundle);
            }
        }
    }

    // --- Other useful accessors

    public void addAdUpdatedListener(AdRepositoryUpdateListener adRepositoryUpdateListener) {
        synchronized (mAdRepositoryUpdateListeners) {
            if (!mAdRepositoryUpdateListeners.contains(adRepositoryUpdateListener)) {
                mAdRepositoryUpdateListeners.add(adRepositoryUpdateListener);
            }
        }
    }

    public void removeAdUpdatedListener(AdRepositoryUpdateListener adRepositoryUpdateListener) {
        synchronized (mAdRepositoryUpdateListeners) {
            if (mAdRepositoryUpdateListeners.contains(adRepositoryUpdateListener)) {
                mAdRepositoryUpdateListeners.remove(adRepositoryUpdateListener);
            }
        }
    }

    public void addNetworkStatusListener(ApiView networkStatusCallbackHandler) {
        synchronized (mNetworkStatusCallbacks) {
            if (!mNetworkStatusCallbacks.contains(networkStatusCallbackHandler)) {
                mNetworkStatusCallbacks.add(networkStatusCallbackHandler);
            }
        }
    }

    public void removeNetworkStatusListener(ApiView networkStatusCallbackHandler) {
        synchronized (mNetworkStatusCallbacks) {
            if (mNetworkStatusCallbacks.contains(networkStatusCallbackHandler)) {
                mNetworkStatusCallbacks.remove(networkStatusCallbackHandler);
            }
        }
    }

    public void forceRefresh() {
        getAds(true, false);
    }

    public boolean isSilentlyUpdating() {
        return mSilentlyUpdating;
    }

    public boolean isForcingRefresh() {
        return mForcingRefresh;
    }

    protected boolean enoughTimePassed() {
        return enoughTimePassed(TIME_UNTIL_CACHE_IS_STALE);
    }

    protected boolean enoughTimePassed(final long staleTime) {
        // Example: last update at 10,000 ms, staleTime 5,000 and now 16,000; 10,000 < 11,000, so
        // the result is true.
        return mLastUpdateTime < System.currentTimeMillis() - staleTime;
    }
    // --- Content Management ---

    public void destroy() {
        // Clear the listeners to prevent leaking observers
        mAdRepositoryUpdateListeners.clear();
        // Emptied before resetContent, so nothing registered beforehand is told about the reset.
        mNetworkStatusCallbacks.clear();

        // Reset all state variables
        resetContent();

        // Clear the listeners again
        mAdRepositoryUpdateListeners.clear();
        mNetworkStatusCallbacks.clear();
    }

    protected void resetContent() {
        // Queued tasks are dropped before the state they would act on is reset.
        mRepositoryTaskQueue.clearQueue();
        clearCache();
        // A timestamp of 0 makes the next staleness check true.
        mLastUpdateTime = 0;
        mTotalAds = -1;
        mCurrentPage = 0;
        mSilentlyUpdating = false;
        mForcingRefresh = false;
        mLastPageOfAdsLoaded = new AdList();

        mBlackList.clear();
    }

    public void clearCacheIfStale() {
        clearCacheIfStale(TIME_UNTIL_CACHE_IS_STALE);
    }

    public void clearCacheIfStale(final long stalenessReference) {
        if (enoughTimePassed(stalenessReference)) {
            clearCache();
        }
    }

    protected void clearCache() {
        mAdCache.clear();
    }

    public void markCacheStale() {
        // Leaves the cached ads in place but makes enoughTimePassed true for any non-negative
        // staleness.
        this.mLastUpdateTime = 0;
    }

    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    protected void incrementAdCount() {
        mTotalAds++;
    }

    protected void decrementAdCount() {
        mTotalAds--;
    }


    // --- Update Processing ---
    public boolean contains(final Ad ad) {
        // mAdCache is final and set at construction, so only a null ad gives false.
        return ad != null && mAdCache != null && mAdCache.contains(ad);
    }


    protected boolean haveLoadedResultsForAllPages() {
        // Example: page size 20, 40 cached and current page 1 gives 40/20-1 = 1, which matches, so
        // the result is true. 45 cached gives the same result through integer division.
        return (getCurrentSize() / mPageSize) - 1 == mCurrentPage && mCurrentPage < mMaxPage;
    }

    protected boolean isServerGivingRightNumberOfAds(int numberOfAdsAccordingToServerResponse) {
        // By default every count is accepted; an override returning false stops
        // conditionallyResetTheCache from recomputing mCurrentPage.
        return true;
    }

    protected void onNetworkErrorWhileRetrievingAds(final ApiError error) {
        // Marked stale so the next time-based getAds requests again.
        markCacheStale();
        notifyApiError(error);
        cleanUpAfterSuccessOrFailure();
    }

    // Use the list of ads to drive updating the other lists
    protected void cacheAndNotifyListeners(final AdList adList) {
        // The order matters. A reset may empty the cache, which sends the merge below into the
        // bulk branch. The total is then taken from the server, blacklisted ads are stripped, and
        // the recommendation id is stamped before any ad reaches the cache or a listener.
        conditionallyResetTheCache(adList);

        mTotalAds = adList.getTotalAds();

        removeBlackListedAds(adList);
        updateRecommendationId(adList);

        // Each incoming ad is either inserted (when new), replaced in place (when its modification
        // time differs), or has only its stats merged. Its index in the page is the position used
        // for a silent insert.
        if (mAdCache.size() > 0) {
            for (final Ad ad : adList.getAdList()) {
                if (!mAdCache.contains(ad)) {
                    positionAdInTheCache(adList.getAdList().indexOf(ad), ad);
                } else if (isAdModificationDateDifferent(ad)) {
                    updateCachedAd(ad);
                } else {
                    updateCachedAdStats(ad);
                }
            }
        } else {
            // With an empty cache the whole page is added at once and delivered with clearContents
            // true, without per-ad events.
            mAdCache.addAll(adList.getAdList());
            deliverAdsList(true);
        }

        // Only update the list of ads for pageview metadata if we're not silently updating
        // the list of ads in the background
        if (!isSilentlyUpdating()) {
            mLastPageOfAdsLoaded = adList;

            // Let the listening analytics pipeline know that we've updated
            notifyPageView();
        }

        // Runs on every success path and hands control to the next queued task.
        cleanUpAfterSuccessOrFailure();
    }

    protected void removeBlackListedAds(AdList adList) {
        if (adList != null && adList.getAdList() != null) {
            adList.getAdList().removeAll(mBlackList);
        }
    }

    protected void updateRecommendationId(AdList adList) {
        if (adList != null && mRecommendationId != null) {
            adList.setRecommendationIdOnAllAds(mRecommendationId);
        }
    }

    protected void conditionallyResetTheCache(AdList adList) {
        if (adList != null && adList.getAdList() != null) {
            // A forced refresh always resets. A silent update resets only when the cache holds
            // more ads than the response: 60 cached against 40 returned resets, while 40 cached
            // against 60 returned merges.
            if (isForcingRefresh() || (isSilentlyUpdating() && mAdCache.size() > adList.getAdList().size())) {
                clearCache();
                handlePageIndexAccordingToAdListSize(adList.getAdList().size());
            }
        }
    }

    private void handlePageIndexAccordingToAdListSize(final int size) {
        if (isServerGivingRightNumberOfAds(size)) {
            // Example with page size 20: a list of 40 gives page 1, and a list of 10 gives 10/20-1
            // = -1, which is clamped to 0.
            mCurrentPage = Math.max(0, (size / mPageSize) - 1);
        }
    }

    protected void positionAdInTheCache(final int position, final Ad ad) {
        // The server is giving us a whole list, so if we are
        // doing a silent update we need to position things
        // where they currently are in our cache
        if (isSilentlyUpdating()) {
            enableCrossPromoIfApplicable(position, ad);
            mAdCache.add(position, ad);
            notifyAdAdded(position, ad);
        } else { // Otherwise just add the ad to the end of the cache
            // The position argument is ignored here; the ad is appended.
            enableCrossPromoIfApplicable(mAdCache.size(), ad);
            mAdCache.add(ad);
            // As called from cacheAndNotifyListeners the ad was absent before, so this is the new
            // last index.
            notifyAdAdded(mAdCache.lastIndexOf(ad), ad);
        }
    }

    private void updateCachedAd(Ad ad) {
        // The server copy takes the cached ad's slot, so its position in the list does not change.
        int cachedAdIndex = mAdCache.indexOf(ad);
        mAdCache.remove(cachedAdIndex);
        mAdCache.add(cachedAdIndex, ad);
        notifyAdUpdated(ad);
    }

    private void updateCachedAdStats(Ad serverAd) {
        // Find the version of the ad that is in the cache
        int cachedAdIndex = mAdCache.indexOf(serverAd);
        Ad cachedAd = mAdCache.get(cachedAdIndex);

        // The cached object is kept. Listeners hear only when updateStats returns true.
        if (cachedAd.updateStats(serverAd)) {
            notifyAdUpdated(cachedAd);
        }
    }

    protected void cleanUpAfterSuccessOrFailure() {
        updateProgress(false);
        mForcingRefresh = false;
        mSilentlyUpdating = false;
        // Runs after the flags are cleared, so the next task starts with no refresh or silent
        // state left over.
        mRepositoryTaskQueue.runNext();
    }

    public boolean displayAsTopAd(int indexPath) {
        // -1 is treated as no ad; any other index must be inside the cache.
        return indexPath > -1 && mAdCache.get(indexPath).isTopAd();
    }

    // **** Deletion and Re-Insertion handling ***
    // This method returns a list in which the
    // result ads are mapped to their position
    protected Map<Ad, Integer> mapAdsToPositions(final List<Ad> resultAds) {
        // Map the ads to their cache positions so
        // we can reinsert them in the correct places
        final Map<Ad, Integer> adsMappedToPositions
                = new LinkedHashMap<Ad, Integer>();

        // Ads not found in the cache are skipped. LinkedHashMap keeps the order of resultAds.
        for (final Ad ad : resultAds) {
            int position = mAdCache.indexOf(ad);
            if (position > -1) {
                adsMappedToPositions.put(ad, position);
            }
        }

        return adsMappedToPositions;
    }

    public void blackList(Ad ad) {
        // Affects only pages that arrive later; an ad already cached stays. The list accepts
        // duplicates.
        mBlackList.add(ad);
    }

    public void setRecommendationId(String recommendationId) {
        // Stored for later pages too, which updateRecommendationId stamps as they arrive.
        mRecommendationId = recommendationId;
        for (Ad ad : mAdCache) {
            ad.setRecommendationId(mRecommendationId);
        }
    }

    public String getRecommendationId() {
        return mRecommendationId;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setMaxPage(final int maxPage) {
        mMaxPage = maxPage;
    }

    // By default, return false. Override if needed in a subclass.
    public boolean isExtendedSearch() { return false; };

    /**
     * Equality and hash use only page and pageSize, not the delegate, so two tasks for the same
     * page compare equal. Example: page 2, size 20 gives a hash of 2*31+20 = 82.
     */
    public class PagedRequestTask extends TrackedRunnable {
        private int page;
        private int pageSize;

        public PagedRequestTask(final int page, final int pageSize, final Runnable delegate) {
            super(delegate);
            this.page = page;
            this.pageSize = pageSize;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            // getClass rather than instanceof, so a subclass never equals this class.
            if (other == null || getClass() != other.getClass()) return false;

            PagedRequestTask that = (PagedRequestTask) other;

            return this.page == that.page && this.pageSize == that.pageSize;
        }

        @Override
        public int hashCode() {
            int result = page;
            result = 31 * result + pageSize;

            return result;
        }
    }

    /**
     * Empty defaults, so a subclass overrides only the callbacks it needs.
     */
    public abstract static class AdRepositoryUpdateAdapter implements AdRepositoryUpdateListener {
        public void onDeliverAdsList(List<Ad> adList, boolean clearContents) {

        }

        public void onAdAdded(int position, Ad ad) {

        }

        public void onAdRemoved(Ad ad) {

        }

        public void onAdUpdated(Ad ad) {

        }
    }

    public interface AdRepositoryUpdateListener {
        void onDeliverAdsList(List<Ad> adList, boolean clearContents);

        void onAdAdded(int position, Ad ad);

        void onAdRemoved(Ad ad);

        void onAdUpdated(Ad ad);

        /**
         * Ignores every event, for callers that need a listener object but no reaction.
         */
        class NoOpAdRepositoryUpdateListener implements AdRepositoryUpdateListener {
            @Override
            public void onDeliverAdsList(List<Ad> adList, boolean clearContents) {

            }

            @Override
            public void onAdAdded(int position, Ad ad) {

            }

            @Override
            public void onAdRemoved(Ad ad) {

            }

            @Override
            public void onAdUpdated(Ad ad) {

            }
        }
    }

    /**
     * Fires once on the DelayedAction Timer thread. Each ad becomes a delete task with its
     * recorded cache position and a null request, queued in the map's iteration order.
     */
    public class DelayedDeleteTask extends DelayedAction<Ad> {
        public DelayedDeleteTask(final long timeout, final Map<Ad, Integer> adsWithPositions) {
            super(adsWithPositions, timeout);
        }

        @Override
        public void onTimerExpired() {
            final Set<Map.Entry<Ad, Integer>> adEntries = entries.entrySet();
            for (final Map.Entry<Ad, Integer> entry : adEntries) {
                mRepositoryTaskQueue.enqueueAndRun(createDeleteTask(entry.getKey(), entry.getValue(), null));
            }
        }
    }
}
