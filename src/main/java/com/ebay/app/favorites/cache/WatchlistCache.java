package com.ebay.app.favorites.cache;

import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.profile.TaskQueue;
import com.ebay.app.common.profile.TrackedRunnable;
import com.ebay.app.favorites.data.managers.WatchlistManager;
import com.ebay.app.favorites.data.managers.WatchlistManagerProvider;
import com.ebay.app.favorites.settings.FavoritesSettings;
import com.ebay.app.myAds.deletion.DeleteAdRequest;
import com.ebay.app.userAccount.UserAccountManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of AdRepository for watchlisted ads.
 */
public class WatchlistCache extends AdRepository implements UserAccountManager.LoginStateListener {

    /**
     * Guards lazy creation of the singleton so concurrent first calls to getInstance build only
     * one instance.
     */
    private static final Object INSTANCE_LOCK = new Object();
    private static WatchlistCache instance;

    /**
     * Ads hidden by deleteAdsAfterDelay that undoDelayedDeletions can still restore. Only one
     * batch is held at a time, and most other mutations commit it first.
     */
    private DelayedDeleteTask pendingDeletion;

    /**
     * Analytics source and position for the next add that succeeds remotely. They are set through
     * setPendingSourceAndPosition and reset in the add callback after use.
     */
    String pendingSource = null;
    int pendingPosition = 0;

    private final WatchlistManagerProvider repository;

    /**
     * Lets the manager provider and task queue be supplied directly. This constructor does not
     * register for login-state changes. Cached data counts as stale after 5 minutes (300,000 ms).
     */
    protected WatchlistCache(WatchlistManagerProvider repository, TaskQueue taskQueue) {
        super(taskQueue);
        this.repository = repository;
        TIME_UNTIL_CACHE_IS_STALE = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);
    }

    /**
     * Default wiring used by getInstance. It also registers for logout so the cached list is
     * cleared when the user signs out.
     */
    private WatchlistCache() {
        this(new WatchlistManagerProvider(UserAccountManager.getInstance()), new TaskQueue());
        UserAccountManager.getInstance().addLoginStateListener(this);
    }

    /**
     * Gets the singleton instance of the WatchlistCache
     *
     * @return the instance
     */
    public static WatchlistCache getInstance() {
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new WatchlistCache();
            }
            return instance;
        }
    }

    @Override
    protected TrackedRunnable createGetAdsTask(final int page, final int count) {
        final WatchlistCache self = this;
        // Carries the page and count in a paged task so the queue knows which page the request is
        // for.
        return new PagedRequestTask(page, count, () -> self.fetchAds(page, count));
    }

    /**
     * The update time is stamped when the request starts, not when it succeeds, so a failed fetch
     * also resets it.
     */
    private void fetchAds(int page, int count) {
        mLastUpdateTime = System.currentTimeMillis();

        repository.getManager().fetchAds(page, count, new WatchlistManager.AdsCallback() {
            @Override
            public void onAdsLoaded(AdList list) {
                cacheAndNotifyListeners(list);
            }

            @Override
            public void onAdsFailed(ApiError error) {
                onNetworkErrorWhileRetrievingAds(error);
            }
        });
    }

    @Override
    public void getAds(boolean forceRefresh, boolean requestNextPage) {
        // OR-ing keeps a refresh requested by an earlier call pending; passing false never cancels
        // it.
        mForcingRefresh |= forceRefresh;

        // If we have nothing yet and no refresh was requested, deliver the cached data or force a refresh once it's stale.
        if (getCurrentSize() == 0 && !isForcingRefresh()) {
            // An empty, stale cache is upgraded to a forced refresh. An empty, fresh cache is
            // served as-is without a network call.
            if (enoughTimePassed()) {
                mForcingRefresh = true;
            } else {
                deliverCachedList();
                notifyPageView();
                return;
            }
        }

        // Increase the page if we're getting more ads
        if (isForcingRefresh()) {
            updateProgress(true);
            // A refresh always restarts from the first page.
            mCurrentPage = 0;
        } else if (requestNextPage) {
            if (canLoadMore()) {
                mCurrentPage++;
            } else {
                // With no further pages, nothing is requested and no listener is notified.
                return;
            }
        }

        // Fetch from the network when refreshing or paging, otherwise serve the cache.
        if (isForcingRefresh() || requestNextPage) {
            // Any undoable deletion is committed before fetching, so it can no longer be undone
            // once a fetch starts. Pages are requested 20 ads at a time.
            commitPendingDeletion();
            mRepositoryTaskQueue.enqueueAndRun(createGetAdsTask(mCurrentPage, 20));
        } else {
            deliverCachedList();
            notifyPageView();
            if (enoughTimePassed()) {
                // Kick off a silent refresh since the cache is stale
                refreshAdsSilently();
            }
        }
    }

    /**
     * Reloads page 0 in the background while the cached list stays shown, and flags the update as
     * silent.
     */
    private void refreshAdsSilently() {
        mSilentlyUpdating = true;

        commitPendingDeletion();

        mRepositoryTaskQueue.enqueueAndRun(createGetAdsTask(0, 20));
    }

    @Override
    protected TrackedRunnable createAddTask(final Ad ad) {
        final WatchlistCache self = this;
        return new TrackedRunnable(() -> self.addAdRemotely(ad));
    }

    /**
     * The values apply only to the next add that succeeds remotely, then they are cleared.
     */
    public void setPendingSourceAndPosition(int position, String source) {
        pendingPosition = position;
        pendingSource = source;
    }

    /**
     * Remote half of addAd, which has already inserted the ad locally and incremented the count.
     * Each callback calls runNext so the queue can move on.
     */
    private void addAdRemotely(Ad ad) {
        repository.getManager().addAd(ad, new WatchlistManager.ActionCallback() {
            @Override
            public void onAdSuccess(Ad ad) {
                AnalyticsBuilder builder = new AnalyticsBuilder().setAd(ad);

                // The dimension is attached once and then reset, so later adds are not attributed
                // to the same source.
                if (pendingSource != null) {
                    builder.putDimension(pendingPosition, pendingSource);
                    pendingSource = null;
                    pendingPosition = 0;
                }

                builder.trackSecondaryAction("WatchlistAdd");

                // We need to add the ad to the list after (or if) the add succeeds.
                if (!mAdCache.contains(ad)) {
                    mAdCache.add(0, ad);

                    notifyAdAdded(0, ad);
                }
                // The Add ad was queued, so call runNext now that it's done.
                mRepositoryTaskQueue.runNext();
            }

            @Override
            public void onAdFailed(Ad ad, ApiError error) {
                // Session timeouts get their own analytics event before the generic error is
                // reported.
                if (error.getErrorCode() == ApiErrorCode.SESSION_TIMEOUT_ERROR) {
                    new AnalyticsBuilder().setAd(ad).trackSecondaryAction("LoginExpiration");
                }

                // Reverses the local insert and count increment made by addAd.
                mAdCache.remove(ad);
                decrementAdCount();

                notifyAdRemoved(ad);
                notifyApiError(error);
                // The Add ad was queued, so call runNext now that it's done.
                mRepositoryTaskQueue.runNext();
            }
        });
    }

    @Override
    public void addAd(Ad ad) {
        commitPendingDeletion();

        if (ad == null) {
            return;
        }

        // Already listed ads are ignored. A new ad is inserted at the top and reported before the
        // server call, then the remote add is queued.
        if (!mAdCache.contains(ad)) {
            mAdCache.add(0, ad);
            incrementAdCount();

            // Notify any listeners that we successfully added the ad locally
            notifyAdAdded(0, ad);

            // Actually add the ad remotely
            mRepositoryTaskQueue.enqueueAndRun(createAddTask(ad));
        }
    }

    @Override
    protected TrackedRunnable createUpdateTask(Ad ad) {
        // The watchlist only adds and removes ads; both update paths throw.
        throw new UnsupportedOperationException("The watchlist cannot update an ad.");
    }

    @Override
    public void updateAd(Ad ad) {
        throw new UnsupportedOperationException("The watchlist cannot update an ad.");
    }

    @Override
    protected TrackedRunnable createDeleteTask(final Ad ad, final int position, DeleteAdRequest request) {
        return new TrackedRunnable(new Runnable() {
            @Override
            public void run() {
                repository.getManager().removeAd(ad, new WatchlistManager.ActionCallback() {
                    @Override
                    public void onAdSuccess(Ad ad) {
                        new AnalyticsBuilder().setAd(ad).trackSecondaryAction("WatchlistRemove");

                        // The Delete ad was queued, so call runNext now that it's done.
                        mRepositoryTaskQueue.runNext();
                    }

                    @Override
                    public void onAdFailed(Ad ad, ApiError error) {
                        if (error.getErrorCode() == ApiErrorCode.SESSION_TIMEOUT_ERROR) {
                            new AnalyticsBuilder().setAd(ad).trackSecondaryAction("LoginExpiration");
                        }
                        // We removed the ad locally so we need to add it back in
                        if (position <= getCurrentSize()) {
                            mAdCache.add(position, ad);
                        } else {
                            mAdCache.add(ad);
                        }
                        incrementAdCount();

                        // Uses indexOf rather than position because the fallback branch appends at
                        // the end.
                        notifyAdAdded(mAdCache.indexOf(ad), ad);

                        notifyApiError(error);
                        // The Delete ad was queued, so call runNext now that it's done.
                        mRepositoryTaskQueue.runNext();
                    }
                });
            }
        });
    }

    @Override
    public void deleteAd(Ad ad) {
        commitPendingDeletion();

        if (ad == null || !mAdCache.contains(ad)) {
            return;
        }

        // The position is captured before removal so a failed remote delete can put the ad back
        // there.
        int position = mAdCache.indexOf(ad);

        mAdCache.remove(ad);
        decrementAdCount();

        // Notify any listeners that we successfully removed the ad locally
        notifyAdRemoved(ad);

        // Actually delete the ad remotely
        mRepositoryTaskQueue.enqueueAndRun(createDeleteTask(ad, position, null));
    }

    @Override
    public void deleteAllAds() {
        commitPendingDeletion();

        // Locks the list while iterating. Removal goes through the iterator, because removing from
        // the list directly mid-loop would throw ConcurrentModificationException.
        synchronized (mAdCache) {
            Iterator<Ad> iterator = mAdCache.iterator();
            while (iterator.hasNext()) {
                Ad ad = iterator.next();
                // Earlier ads are already removed when this runs, so the recorded position is the
                // ad's index at that moment, normally 0.
                int position = mAdCache.indexOf(ad);

                mRepositoryTaskQueue.enqueueAndRun(createDeleteTask(ad, position, null));

                iterator.remove();
                decrementAdCount();

                // Notify any listeners that we successfully removed the ad locally
                notifyAdRemoved(ad);
            }
        }
    }

    @Override
    public void deleteAdsAfterDelay(List<Ad> ads, long delay) {
        // Positions must be read before removeAll shifts the list.
        Map<Ad, Integer> indices = mapAdsToPositions(ads);
        mAdCache.removeAll(ads);
        // The total drops by the number of ads passed in.
        mTotalAds -= ads.size();

        for (Ad ad : ads) {
            notifyAdRemoved(ad);
        }

        // A previous pending batch is committed here, after the new ads are hidden, so only the
        // newest batch stays undoable.
        commitPendingDeletion();

        pendingDeletion = new DelayedDeleteTask(delay, indices);
    }

    @Override
    public void undoDelayedDeletions() {
        // Does nothing when no batch is pending or it was already committed.
        if (pendingDeletion != null && !pendingDeletion.hasFired()) {
            pendingDeletion.cancel();
            synchronized (mAdCache) {
                // Each ad is reinserted at its saved index, in the entries' order. In ascending
                // order, restoring index 1 before index 3 puts both ads back where they were.
                for (Map.Entry<Ad, Integer> ad : pendingDeletion.getSortedEntries()) {
                    mAdCache.add(ad.getValue(), ad.getKey());
                    notifyAdAdded(ad.getValue(), ad.getKey());
                    incrementAdCount();
                }
            }
            pendingDeletion = null;
        }
    }

    /**
     * Runs an outstanding delayed deletion now instead of waiting. Cancelling first keeps the
     * timer from firing it a second time. A task that has already fired or been cancelled is left
     * alone.
     */
    private void commitPendingDeletion() {
        if (pendingDeletion != null && !pendingDeletion.hasFired() && !pendingDeletion.isCancelled()) {
            pendingDeletion.cancel();
            pendingDeletion.onTimerExpired();
            pendingDeletion = null;
        }
    }

    @Override
    public void destroy() {
        // Flushes a pending deletion so it is not lost when the cache is torn down.
        commitPendingDeletion();
        super.destroy();
    }

    /**
     * Adds a list of ads to the watchlist.
     *
     * @param ads A list of ads to add to the watchlist
     */
    public void addAds(List<Ad> ads) {
        // Skips null and already listed ads, and puts each new ad at the top before queuing its
        // remote add. Unlike addAd, this neither commits a pending deletion nor records analytics.
        for (Ad ad : ads) {
            if (ad != null && !mAdCache.contains(ad)) {
                mAdCache.add(0, ad);
                incrementAdCount();
                notifyAdAdded(0, ad);
                mRepositoryTaskQueue.enqueueAndRun(createRemoteAddTask(ad));
            }
        }
    }

    /**
     * Creates a task that adds the ad remotely without tracking, removing it locally again if the add fails.
     *
     * @param ad The ad to create a task for
     * @return the generated task
     */
    private TrackedRunnable createRemoteAddTask(final Ad ad) {
        return new TrackedRunnable(new Runnable() {
            @Override
            public void run() {
                repository.getManager().addAd(ad, new WatchlistManager.ActionCallback() {
                    @Override
                    public void onAdSuccess(Ad ad) {
                        // We need to add the ad to the list after (or if) the add succeeds.
                        if (!mAdCache.contains(ad)) {
                            mAdCache.add(0, ad);
                            notifyAdAdded(0, ad);
                        }
                        // The Add ad was queued, so call runNext now that it's done.
                        mRepositoryTaskQueue.runNext();
                    }

                    @Override
                    public void onAdFailed(Ad ad, ApiError error) {
                        rollbackAdAdd(ad);
                    }

                    public void rollbackAdAdd(Ad ad) {
                        // The Add failed so remove it locally
                        mAdCache.remove(ad);
                        decrementAdCount();

                        notifyAdRemoved(ad);
                        // The Add ad was queued, so call runNext now that it's done.
                        mRepositoryTaskQueue.runNext();
                    }
                });
            }
        });
    }

    /**
     * Gets whether more ads can be added to the watchlist
     *
     * @return whether we can add more ads to the cache
     */
    public boolean canAddMoreAds() {
        // Logged-out users are never limited. The limit is the settings' getSortOrder value, and
        // -1 blocks all further adds.
        if (UserAccountManager.getInstance().isLoggedIn()) {
            FavoritesSettings settings = FavoritesSettings.load();
            int limit = settings.getSortOrder();
            int currentSize = getCurrentSize();

            return limit != -1 && currentSize < limit;
        } else {
            return true;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // LoginStateListener
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onLoginStateChanged(boolean loggedIn) {

    }

    @Override
    public void onLogoutStateChanged(boolean loggedOut) {
        // On logout, drops the local list and any queued remote work, then forces a reload.
        mAdCache.clear();
        mRepositoryTaskQueue.clearQueue();
        forceRefresh();
    }

    @Override
    public boolean contains(Ad ad) {
        // Also true when the manager reports the ad as watched, even if it is not in the loaded
        // pages.
        return super.contains(ad)
                || repository.getManager().isWatched(ad);
    }
}
