/*
 * Keeps the signed-in user's own ads in the cache inherited from AdRepository, loading them page
 * by page from the API, hiding deleted ads, filling missing emails, fetching stats and merging
 * locally pending uploads before caching. Edits change the cache at once and are then sent: adds
 * and updates go through the post-ad uploader, while deletes and active/paused toggles run as
 * queued tasks whose blocking calls run on the executor and call runNext when done. Failed deletes
 * and toggles are rolled back and reported to listeners. Logout empties the cache, and EventBus
 * repost and upload results adjust it.
 */
package com.ebay.app.myAds.repositories;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ebay.app.common.adDetails.events.RepostFailEvent;
import com.ebay.app.common.adDetails.events.RepostSuccessEvent;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.networking.api.HttpErrorMapper;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.profile.TaskQueue;
import com.ebay.app.common.profile.TrackedRunnable;
import com.ebay.app.featurePurchase.repositories.PurchasableFeatureRepository;
import com.ebay.app.myAds.deletion.DeleteAdRequest;
import com.ebay.app.postAd.transmission.PostAdResult;
import com.ebay.app.postAd.transmission.PostAdService;
import com.ebay.app.postAd.transmission.PostAdStorage;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.core.logging.Logger;

import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class MyAdsRepository extends AdRepository implements UserAccountManager.LoginStateListener {
    /**
     * Guards the lazy creation of the singleton in getInstance.
     */
    private static final Object instanceLock = new Object();
    private static MyAdsRepository sInstance;
    private static final String TAG = Logger.tagFor(MyAdsRepository.class);
    private final ApiService apiService;
    private final Executor executor;
    private final UserAccountManager userAccount;
    private final PostAdService.PostAdStarter adUploader;
    private final PostAdStorage pendingAdsStore;
    private AnalyticsBuilder analytics;
    private Ad currentAd;
    /**
     * Counts ads the server returned as deleted that filterDeletedAds dropped since the last full
     * reload; haveLoadedResultsForAllPages adds it back so page math follows server-side
     * positions. It is reset on forced refresh, silent refresh and destroy.
     */
    private int deletedCount = 0;

    protected MyAdsRepository(ApiService apiService, TaskQueue repositoryTaskQueue, UserAccountManager userAccount, Executor executor,
                              PostAdService.PostAdStarter adUploader, PostAdStorage pendingAdsStore) {
        super(repositoryTaskQueue);
        this.apiService = apiService;
        this.userAccount = userAccount;
        this.executor = executor;
        this.adUploader = adUploader;

        this.pendingAdsStore = pendingAdsStore;
        //Cache goes stale after five minutes
        TIME_UNTIL_CACHE_IS_STALE = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);

        UserAccountManager.getInstance().addLoginStateListener(this);

        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    private MyAdsRepository() {
        this(ApiRepositoryImpl.getDefault(),
                new TaskQueue(),
                UserAccountManager.getInstance(),
                Executors.newSingleThreadExecutor(),
                new PostAdService.PostAdStarter(),
                PostAdStorage.getInstance());
    }

    /**
     * The null check runs under instanceLock, so concurrent first calls build only one repository;
     * the default constructor uses a single-thread executor, so network calls from queued tasks
     * run one at a time off the caller's thread.
     */
    public static MyAdsRepository getInstance() {
        synchronized (instanceLock) {
            if (sInstance == null) {
                sInstance = new MyAdsRepository();
            }
        }
        return sInstance;
    }

    /**
     * Stores one ad for later retrieval through getCurrentAd; the loading and cache logic here
     * never reads it.
     */
    public void setCurrentAd(Ad ad) {
        this.currentAd = ad;
    }

    public void clearCurrentAd() {
        this.currentAd = null;
    }

    public Ad getCurrentAd() {
        return currentAd;
    }

    @Override
    public void destroy() {
        // The deleted-ad count only has meaning relative to pages loaded before the reset, so it
        // is cleared as well.
        super.destroy();
        deletedCount = 0;
    }

    @Override
    public void getAds(boolean forceRefresh, boolean loadMore) {
        // A pending forced refresh stays set; a later non-forced call cannot cancel it.
        mForcingRefresh = mForcingRefresh || forceRefresh;

        if (getCurrentSize() == 0 && !isForcingRefresh()) {
            // If we have no ads, check if the cache is stale.
            if (!enoughTimePassed()) {
                // Found our data to be up to date, deliver it instead.
                deliverAdsList(false);
                notifyPageView();
                return;
            } else {
                // An empty, stale cache is handled as a forced reload so the network fetch below
                // runs.
                mForcingRefresh = true;
            }
        }
        if (isForcingRefresh()) {
            updateProgress(true);
            // A full reload restarts from page zero and drops the deleted count so offsets are
            // recomputed from fresh results.
            mCurrentPage = 0;
            deletedCount = 0;
        } else if (loadMore) {
            // Ignore load more requests if we can not load more
            if (!canLoadMore()) {
                return;
            }
            // The page advances only when every page up to the current one is full; otherwise the
            // current page is requested again to fill it. Example: page size 10, 20 cached ads, 0
            // deleted and current page 1 give 20/10-1 = 1, so page 2 is requested if below the
            // maximum page.
            mCurrentPage = haveLoadedResultsForAllPages() ? mCurrentPage + 1 : mCurrentPage;
        }
        if (!isForcingRefresh() && !loadMore) {
            //Found our cache to be valid, deliver it instead.
            deliverAdsList(false);
            notifyPageView();
            if (enoughTimePassed()) {
                //Start task to download fresh ads data
                refreshSilently();
            }
        } else {
            //Request ads either next page or the whole list
            if (getCurrentSize() % mPageSize != 0) {
                // A partly filled last page means cached positions no longer line up with page
                // boundaries, so page zero is requested with a limit covering every page through
                // the current one; with page size 10 and current page 2 the limit is 30. The limit
                // goes to PagedRequestTask, while the API call itself receives only the page.
                mRepositoryTaskQueue.enqueueAndRun(createGetAdsTask(0, computeNextOffset()));
            } else {
                // The cache holds a whole number of pages, so only the current page is requested.
                mRepositoryTaskQueue.enqueueAndRun(createGetAdsTask(mCurrentPage, -1));
            }
        }
    }

    @Override
    protected boolean haveLoadedResultsForAllPages() {
        // Example: page size 10, 18 cached ads and 2 deleted give (18+2)/10-1 = 1, so with current
        // page 1 and a higher max page this is true; with 17 cached ads it gives 0 and is false.
        return ((getCurrentSize() + deletedCount) / mPageSize) - 1 == mCurrentPage
                && mCurrentPage < mMaxPage;
    }

    private void refreshSilently() {
        // Flags a background refresh and reloads from page zero across every page already shown,
        // recounting deleted ads from scratch.
        mSilentlyUpdating = true;
        deletedCount = 0;
        mRepositoryTaskQueue.enqueueAndRun(createGetAdsTask(0, computeNextOffset()));
    }

    private int computeNextOffset() {
        // End offset of the current page: page 2 with page size 10 gives 30.
        return (mCurrentPage + 1) * mPageSize;
    }

    @Override
    protected TrackedRunnable createGetAdsTask(final int page, final int limit) {
        return new PagedRequestTask(page, limit, new Runnable() {
            @Override
            public void run() {
                // The timestamp is taken when the request starts, not when the response arrives,
                // so the staleness window counts from the start.
                mLastUpdateTime = System.currentTimeMillis();
                apiService.getUserAds(userAccount.getLoggedInIdentifier(), page).enqueue(new SimpleApiCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        onAdsLoaded((AdList) data);
                    }

                    public void onAdsLoaded(AdList adList) {
                        // Deleted ads are dropped and counted before emails are filled, so only
                        // visible ads are changed.
                        adList = fillMissingEmails(filterDeletedAds(adList));
                        if (adList.getTotalAds() > 0) {
                            // A non-empty result is cached only after the getAdsStats round trip,
                            // and the response replaces this list.
                            fetchExtraAds(adList);
                        } else {
                            // An empty result skips the stats call and is cached directly, which
                            // still merges pending uploads.
                            cacheAndNotifyListeners(adList);
                        }
                    }

                    @Override
                    public void onFail(ApiError error) {
                        onNetworkErrorWhileRetrievingAds(error);
                    }
                });
            }
        });
    }

    private AdList fillMissingEmails(AdList adList) {
        // Changes the ads in place and returns the same list object.
        for (Ad ad : adList.getAdList()) {
            // Ads without a contact email get the account's email.
            if (TextUtils.isEmpty(ad.getUserEmail())) {
                ad.setUserEmail(userAccount.getLoggedInUsername());
            }
        }
        return adList;
    }

    /**
     * Replaces the list inside fullList with the kept ads and returns that same AdList; each
     * deleted ad adds one to deletedCount, so the count builds up across pages until the next
     * reset.
     */
    private AdList filterDeletedAds(AdList fullList) {
        List<Ad> unhiddenList = new ArrayList<>();
        for (Ad ad : fullList.getAdList()) {
            if (!ad.isDeleted()) {
                unhiddenList.add(ad);
            } else {
                deletedCount++;
            }
        }
        fullList.setAdList(unhiddenList);
        return fullList;
    }

    @Override
    protected void cacheAndNotifyListeners(AdList adList) {
        // Pending uploads are merged before the base class caches, so every cached result, from a
        // page load or a stats response, includes them.
        mergePendingAds(adList);
        super.cacheAndNotifyListeners(adList);
    }

    private void mergePendingAds(AdList fullAdList) {
        // A pending ad whose id matches a fetched ad replaces it at the same position; a pending
        // ad without an id, or with an id not in the list, is inserted at the front and raises the
        // total by one. With two such ads, the later one in the store ends up first.
        for (Ad pendingAd : pendingAdsStore.getPendingAds()) {
            boolean merged = false;
            if (pendingAd.hasId()) {
                List<Ad> adList = fullAdList.getAdList();
                for (int i = 0; i < adList.size(); i++) {
                    if (adList.get(i).getId().equals(pendingAd.getId())) {
                        adList.set(i, pendingAd);
                        merged = true;
                        break;
                    }
                }
            }

            if (!merged) {
                fullAdList.getAdList().add(0, pendingAd);
                fullAdList.setTotalAds(fullAdList.getTotalAds() + 1);
            }
        }
    }

    private void fetchExtraAds(AdList adList) {
        // A failed stats call is handled like a failed page load, and nothing from this round is
        // cached.
        apiService.getAdsStats(userAccount.getLoggedInIdentifier(), adList).enqueue(new SimpleApiCallback() {
            @Override
            public void onSuccess(Object data) {
                onAdsLoaded((AdList) data);
            }

            public void onAdsLoaded(AdList combinedAds) {
                cacheAndNotifyListeners(combinedAds);
            }

            @Override
            public void onFail(ApiError error) {
                onNetworkErrorWhileRetrievingAds(error);
            }
        });
    }

    @Override
    public void addAd(final Ad ad) {
        if (ad == null) {
            return;
        }
        //Mark as uploading and start the upload.
        ad.setStatus(Ad.AdStatus.UPLOADING);
        // The upload starts before the duplicate check, so an ad already in the cache is still
        // uploaded, just not inserted again.
        adUploader.startPost(ad);
        //To avoid having a list with duplicates we must not add it if it's in the cache already
        if (!mAdCache.contains(ad)) {
            // New ads go to the top, the count is raised, listeners are told of index 0, and the
            // cache is marked stale so a later getAds refreshes.
            mAdCache.add(0, ad);
            incrementAdCount();
            notifyAdAdded(0, ad);
            markCacheStale();
        }
    }

    @Override
    public void updateAd(final Ad ad) {
        // Only ads already in the cache can be updated; others are ignored without starting an
        // upload.
        if (ad == null || !mAdCache.contains(ad)) {
            return;
        }
        //Mark as uploading and start the upload.
        ad.setStatus(Ad.AdStatus.UPLOADING);
        adUploader.startPost(ad);
        //Move the ad to the top of the cache.
        mAdCache.remove(ad);
        mAdCache.add(0, ad);
        notifyAdUpdated(ad);
        markCacheStale();
    }

    @Override
    public void deleteAd(final Ad ad) {
        // Without a reason the delete goes through the API call that has no body.
        deleteAdInternal(ad, null);
    }

    public void deleteAdInternal(Ad ad, DeleteAdRequest reason) {
        if (ad == null || !mAdCache.contains(ad)) {
            return;
        }
        // The position is recorded before removal so a failed request can put the ad back at the
        // same index.
        int position = mAdCache.indexOf(ad);
        //remove right away; the ad is put back if the request fails
        removeAdFromCache(ad);
        // The purchasable-feature cache is cleared as well, but only when the config allows
        // showing ads.
        if (AppConfig.instanceOf().isShowAdsAllowed()) {
            PurchasableFeatureRepository.getInstance().clearCache();
        }

        mRepositoryTaskQueue.enqueueAndRun(createDeleteTask(ad, position, reason));
    }

    public void removeAdFromCache(Ad ad) {
        // Does nothing for an ad that is not cached, which keeps the count from being lowered
        // twice.
        if (!mAdCache.contains(ad)) {
            return;
        }
        mAdCache.remove(ad);
        decrementAdCount();
        notifyAdRemoved(ad);
    }

    @Override
    public void deleteAdsAfterDelay(List<Ad> ads, long millis) {
        // Delayed, undo and bulk deletion are not offered here; all three of these methods throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public void undoDelayedDeletions() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteAllAds() {
        throw new UnsupportedOperationException("My Ads does not support delete all.");
    }

    @Override
    protected TrackedRunnable createAddTask(Ad ad) {
        return null;
    }

    @Override
    protected TrackedRunnable createUpdateTask(Ad ad) {
        return null;
    }

    @Override
    protected TrackedRunnable createDeleteTask(final Ad ad, final int index, final DeleteAdRequest reason) {
        // The outer runnable is what the task queue runs; it hands the blocking request to the
        // executor, so the queue moves on only when runNext is called at the end of the inner
        // runnable.
        return new TrackedRunnable(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Response<Void> response;
                        try {
                            // With a reason the delete goes through deleteUserAdWithBody with that reason.
                            // Without one it goes through deleteUserAd.
                            Call<Void> call = reason != null ? apiService.deleteUserAdWithBody(userAccount.getLoggedInIdentifier(), ad.getId(), reason) :
                                    apiService.deleteUserAd(userAccount.getLoggedInIdentifier(), ad.getId());
                            response = call.execute();
                        } catch (IOException e) {
                            // A network IOException becomes an unavailable response so one failure
                            // path handles both cases.
                            response = HttpErrorMapper.unavailableResponse();
                        }
                        if (response.isSuccessful()) {
                            getAnalytics().useDefaultPageName().setAd(ad).trackSecondaryAction("DeleteAdSuccess");
                        } else {
                            final ApiError error = HttpErrorMapper.toApiError(response);
                            getAnalytics().useDefaultPageName().setAd(ad).trackSecondaryAction("DeleteAdFail");
                            // On a session timeout the ad is not put back; the error goes through
                            // the general load-error handling.
                            if (ApiErrorCode.SESSION_TIMEOUT_ERROR.equals(error.getErrorCode())) {
                                onNetworkErrorWhileRetrievingAds(error);
                            } else {
                                // The ad is put back on the main thread, where the cache is read and changed.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The bound check keeps add within range if the cache
                                        // shrank meanwhile, and an index equal to the size
                                        // appends. If the cache is now smaller than the index, the
                                        // ad stays removed but the error is still reported.
                                        if (index <= mAdCache.size()) {
                                            mAdCache.add(index, ad);
                                            incrementAdCount();
                                            notifyAdAdded(index, ad);
                                        }
                                        notifyApiError(error);
                                    }
                                });
                            }
                        }
                        // Runs after both success and failure, so a failed delete never stalls
                        // later tasks; the posted restore may run after this call.
                        mRepositoryTaskQueue.runNext();
                    }
                });
            }
        });
    }

    public void putAdInCache(final Ad ad) {
        // Replaces an equal ad at its position or appends it at the end; unlike addAdIfAbsent it
        // neither changes the count nor notifies listeners, and only marks the cache stale.
        if (mAdCache.contains(ad)) {
            mAdCache.set(mAdCache.indexOf(ad), ad);
        } else {
            mAdCache.add(ad);
        }
        markCacheStale();
    }

    public void addOrUpdateAd(Ad ad) {
        Logger.logDebug(TAG, "addOrUpdateAd - " + ad);
        // An ad without an id has not been posted, so it is added; one with an id is updated,
        // which does nothing unless it is already cached.
        if (!ad.hasId()) {
            addAd(ad);
        } else {
            updateAd(ad);
        }
    }

    public AnalyticsBuilder getAnalytics() {
        // Created on first use and reused for later tracking calls.
        if (analytics == null) analytics = new AnalyticsBuilder();
        return analytics;
    }

    @Override
    public void onLoginStateChanged(boolean isLoggedIn) {
        //Do nothing ever.
    }

    @Override
    public void onLogoutStateChanged(boolean forced) {
        // Resets the total to -1, empties the cache and drops queued tasks; only a forced logout
        // starts an immediate refresh.
        mTotalAds = -1;
        mAdCache.clear();
        mRepositoryTaskQueue.clearQueue();
        if (forced) {
            forceRefresh();
        }
    }

    /**
     * Marks an ad as active/paused.
     *
     * @param ad ad to be modified
     */
    public void toggleAdActive(Ad ad) {
        if (ad == null || !mAdCache.contains(ad)) {
            return;
        }
        // The status flips locally before the request, so listeners see the change at once.
        // Example: an active ad becomes paused; a paused ad becomes active and, if it has no post
        // date, gets the current time.
        boolean nonActive = !ad.isActive();
        ad.setStatus(nonActive ? Ad.AdStatus.ACTIVE : Ad.AdStatus.PAUSED);
        if (ad.isActive() && ad.getPostDateOrNull() == null) {
            ad.setPostDate(new Date());
        }
        notifyAdUpdated(ad);
        mRepositoryTaskQueue.enqueueAndRun(createToggleStatusTask(ad));
    }

    private TrackedRunnable createToggleStatusTask(final Ad ad) {
        return new TrackedRunnable(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Response<Void> response;
                        try {
                            // Sends the status toggleAdActive already set on the ad.
                            Call<Void> call = apiService.setAdStatus(userAccount.getLoggedInIdentifier(), ad.getId(),
                                    ad.isActive() ? Ad.AdStatus.ACTIVE : Ad.AdStatus.PAUSED);
                            response = call.execute();
                        } catch (IOException e) {
                            response = HttpErrorMapper.unavailableResponse();
                        }
                        if (response.isSuccessful()) {
                            getAnalytics().setAd(ad).trackSecondaryAction(ad.isActive() ? "ActivateAdSuccess" : "DeactivateAdSuccess");
                        } else {
                            getAnalytics().setAd(ad).trackSecondaryAction(ad.isActive() ? "ActivateAdFail" : "DeactivateAdFail");
                            // Revert status to previous value, it was unsuccessful.
                            ad.setStatus(!ad.isActive() ? Ad.AdStatus.ACTIVE : Ad.AdStatus.PAUSED);
                            notifyAdUpdated(ad);
                            notifyApiError(HttpErrorMapper.toApiError(response));
                        }
                        mRepositoryTaskQueue.runNext();
                    }
                });
            }
        });
    }

    /**
     * Adds the current ad to the cache if it has not already been added.
     * <p/>
     * The ad will be added to the beginning of the list.
     */
    public void addAdIfAbsent(Ad ad) {
        // An ad already in the cache is left where it is.
        if (mAdCache.contains(ad)) {
            return;
        }
        mAdCache.add(0, ad);
        incrementAdCount();
        notifyAdAdded(0, ad);
        markCacheStale();
    }

    /**
     * Notifies listeners of a reposted ad that is in the cache.
     */
    @Subscribe
    public void onEvent(RepostSuccessEvent event) {
        // Only ads this repository holds are reported, so reposts of other ads are ignored.
        if (mAdCache.contains(event.getAd())) {
            notifyAdUpdated(event.getAd());
        }
    }

    /**
     * Reports the error of a failed repost of an ad that is in the cache.
     */
    @Subscribe
    public void onEvent(RepostFailEvent event) {
        // Errors from reposting ads outside the cache are not reported.
        if (mAdCache.contains(event.getAd())) {
            notifyApiError(event.getError());
        }
    }

    /**
     * Called when an ad upload finishes.
     *
     * @param postAdResult Information about the upload process.
     */
    @Subscribe
    public void onEvent(PostAdResult postAdResult) {
        // A retryable result for a logged-in user only marks the cache stale, so a later getAds
        // reloads.
        if (postAdResult.isRetryable() && userAccount.isLoggedIn()) {
            markCacheStale();
        }
        if (postAdResult.isDraft() || postAdResult.getHasError()) {
            Ad ad = postAdResult.getAd();
            // Ads with an id already exist on the server, so they stay cached even when this
            // upload failed or was saved as a draft; only ads never posted are removed.
            if (ad == null || ad.hasId()) {
                return;
            }

            removeAdFromCache(postAdResult.getAd());
        }
    }
}
