/*
 * Presents one result list that begins with the local ads given at construction and continues with
 * results from wider searches. When the local total fits in one page, getAds loads from the first
 * sub-search that needs data, taking the sub-searches in the order they were added, or from a
 * single ExtendedSearchRequest when an extended spec is set; otherwise it behaves as a plain
 * SearchAdRepository. Before asking a sub-repository to load, it registers itself as that
 * repository's update and network listener, so results come back through onDeliverAdsList and are
 * merged by collectAdsForDelivery. Extended ads whose ids match a local ad are dropped and counted
 * in missingAdCount, which computeAdCount subtracts.
 */
package com.ebay.app.search.cache;

import android.os.Bundle;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.ExtendedSearchInfo;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.ApiView;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.profile.TaskQueue;
import com.ebay.app.common.profile.TrackedRunnable;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.externalPartner.models.TreebayAdPlaceholder;
import com.ebay.app.search.models.ExtendedSearchQuerySpec;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.sponsoredAd.models.SponsoredAdPlaceholder;
import com.ebay.core.logging.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Combines the local results in mAdCache with extended results. These come either from a single
 * ExtendedSearchRequest when extendedQuerySpec is set, or from a chain of sub-searches added
 * through addSubSearch and walked in the order they were added.
 */
public class ExtendedSearchAdRepository extends SearchAdRepository implements AdRepository.AdRepositoryUpdateListener, ApiView {

    private static final String TAG = Logger.tagFor(ExtendedSearchAdRepository.class);

    /**
     * Sub-searches in insertion order. Loading and delivery walk them front to back, and delivery
     * and counting stop after the first one that can still load more.
     */
    private List<SearchParameters> parameterList = new ArrayList<>();

    private final SearchRepositoryCache repositoryCache;

    /**
     * Set by markNeedsRefresh and clearCacheIfStale, and cleared when a local page response
     * arrives. getAds forces a local reload only when this is set and the caller also asks for a
     * refresh.
     */
    private boolean needsRefresh = false;

    /**
     * Ids of the local ads, built from mAdCache on the first removeLocalDuplicates call that finds
     * it empty. onAdAdded also reads it to spot local duplicates.
     */
    private Set<String> adIds = new HashSet<>();

    /**
     * Count of extended ads dropped as local duplicates. It is reset only on a forced local
     * refresh and is subtracted once in computeAdCount.
     */
    private int missingAdCount = 0;

    /**
     * @param searcher The searchParameters that were used for the search
     * @param adList The list of ads that were returned from the parent search.
     */
    public ExtendedSearchAdRepository (SearchParameters searcher, List<Ad> adList, String selfPublicWebsiteUrl) {
        this(searcher, adList, selfPublicWebsiteUrl, new TaskQueue(), ApiRepositoryImpl.getDefault(), new SearchRepositoryCache());
    }

    /**
     * Takes the task queue, API service and repository cache as parameters so a caller can supply
     * them; the public constructor passes defaults.
     */
    ExtendedSearchAdRepository (SearchParameters searcher, List<Ad> adList, String selfPublicWebsiteUrl, TaskQueue taskQueue, ApiService api, SearchRepositoryCache searchRepositoryCache) {
        super(searcher, taskQueue, api, AppConfig.instanceOf());
        // Placeholders are stripped before caching, so mTotalAds starts as the count of real local
        // ads; for example, 12 ads including 2 placeholders give 10.
        mAdCache.addAll(removePlaceholders(adList));
        selfPublicWebsite = selfPublicWebsiteUrl;
        mTotalAds = mAdCache.size();
        mLastUpdateTime = System.currentTimeMillis();
        repositoryCache = searchRepositoryCache;
    }

    /**
     * Removes Treebay and sponsored placeholders from the caller's list and returns that same
     * list. It iterates over a copy so that removing entries does not break the loop.
     */
    private List<Ad> removePlaceholders(List<Ad> adList) {
        // drop placeholder ads from the given list
        for (Ad ad : new ArrayList<>(adList)) {
            if (ad instanceof TreebayAdPlaceholder || ad instanceof SponsoredAdPlaceholder) {
                adList.remove(ad);
            }
        }

        return adList;
    }

    void markNeedsRefresh() {
        needsRefresh = true;
    }

    public void addSubSearch(SearchParameters search) {
        parameterList.add(search);
    }

    public void setExtendedSearchSpec(ExtendedSearchQuerySpec querySpec) {
        extendedQuerySpec = querySpec;
    }

    @Override
    public void getAds(boolean shouldRefresh, boolean loadMore) {
        // A local total above one page means the local search still has pages to serve, so loading
        // is left to the superclass.
        if (getLocalResultsTotalSize() > mPageSize) {
            super.getAds(shouldRefresh, loadMore);
        } else if (shouldRefresh && needsRefresh) { // force a refresh
            // A forced local reload restarts duplicate counting.
            missingAdCount = 0;
            super.getAds(true, loadMore);
        } else {
            // Stays false if no repository was asked to load; the cached merged list is then
            // delivered, so listeners still receive a callback.
            boolean deliveredAds = false;

            if (null == extendedQuerySpec) {
                for (SearchParameters param : parameterList) {
                    SearchAdRepository repo = getSubAdRepository(param);
                    repo.setRedirectPending(true);

                    moveToExtendedSearch(param, repo);
                    // Fetched again because moveToExtendedSearch may have replaced the cached
                    // repository with a new one.
                    repo = getSubAdRepository(param);

                    // Only the first sub-search that is being refreshed, is stale, or can serve a
                    // requested next page is loaded. The break leaves the later ones for a later
                    // call.
                    if (shouldRefresh || repo.enoughTimePassed() || (repo.canLoadMore() && loadMore)) {
                        loadFromRepository(shouldRefresh, loadMore, repo);
                        deliveredAds = true;
                        break;
                    }
                }
            } else {
                ExtendedSearchRequest repo = getQueryRepository();

                if (shouldRefresh || repo.enoughTimePassed() || (repo.canLoadMore() && loadMore)) {
                    loadFromRepository(shouldRefresh, loadMore, repo);
                    deliveredAds = true;
                }
            }

            if (!deliveredAds) {
                deliverAdsList(false);
                notifyPageView();
            }
        }
    }

    /**
     * Registers before requesting, so the sub-repository's deliveries, progress and errors reach
     * onDeliverAdsList and the ApiView methods of this object.
     */
    protected void loadFromRepository(boolean refresh, boolean loadMore, SearchAdRepository repo) {
        repo.addAdUpdatedListener(this);
        repo.addNetworkStatusListener(this);
        repo.getAds(refresh, loadMore);
    }

    protected SearchAdRepository getSubAdRepository(SearchParameters param) {
        return repositoryCache.getRepository(param);
    }

    /**
     * When the cached repository reports itself as an extended search, the cache gets a new
     * SearchAdRepository built from it, an equivalent one is registered with SearchAdsRegistry,
     * and the old one is destroyed.
     */
    private void moveToExtendedSearch(SearchParameters parameters, SearchAdRepository adRepository) {
        if ( adRepository.isExtendedSearch()) {
            repositoryCache.replaceRepository(parameters, new SearchAdRepository(adRepository));
            (new SearchAdsRegistry()).register(parameters, new SearchAdRepository(adRepository));
            adRepository.destroy();
        }
    }

    @Override
    protected TrackedRunnable createGetAdsTask(final int pageNumber, final int pageSize) {
        // Uses the same split as getAds: a local total over one page uses the normal page task.
        if (getLocalResultsTotalSize() > mPageSize) {
            return super.createGetAdsTask(pageNumber, pageSize);
        } else {
            Logger.logDebug(TAG, "requesting data for page " + pageNumber);
            new StateUtils().addSearchKeyword(searchParameters.getKeyword());

            final PageTask task = new PageTask(pageNumber, pageSize, new Runnable() {
                @Override
                public void run() {

                    // The response is merged into mAdCache by updateLastPage before any sub-search
                    // is touched.
                    searchApi.searchAdsWithOptions(searchParameters.getMapForRequest(), true, pageNumber, pageSize)
                            .enqueue(new PageResponseCallback(pageNumber) {
                                @Override
                                public void handleResponse(AdList adList) {
                                    needsRefresh = false;
                                    adList.setCorrelationIdOnSelfAndAllAds(correlationId);
                                    Logger.logDebug(TAG, "got data for page " + pageNumber);
                                    updateLastPage(adList);

                                    // By now needsRefresh is false, so this call with refresh set
                                    // skips the forced branch. It either hands off to the
                                    // superclass or loads the first sub-search or extended
                                    // request.
                                    getAds(true, false);
                                }
                            });
                }
            });

            return task;
        }
    }

    /**
     * Ensure everything gets cleaned up properly and we don't keep reference to dead VMs.
     */
    @Override
    public void destroy() {
        // Detaches from each repository that loadFromRepository may have registered with, before
        // the superclass cleanup runs.
        if (null != extendedQuerySpec) {
            removeListeners(getQueryRepository());
        }

        for (SearchParameters param : parameterList) {
            removeListeners(getSubAdRepository(param));
        }

        super.destroy();
    }

    protected void removeListeners(SearchAdRepository repo) {
        repo.removeAdUpdatedListener(this);
        repo.removeNetworkStatusListener(this);
    }

    @Override
    protected void deliverAdsList(boolean notifyPageView) {
        // The merged list is built once and the same instance is passed to every listener.
        List<Ad> adList = collectAdsForDelivery(notifyPageView);

        synchronized (mAdRepositoryUpdateListeners) {
            for (AdRepository.AdRepositoryUpdateListener listener : mAdRepositoryUpdateListeners) {
                listener.onDeliverAdsList(adList, notifyPageView);
            }
        }
    }

    @Override
    public List<Ad> getCachedAds() {
        // Returns the same merged list that delivery sends. notifyPageView is false, so
        // missingAdCount does not grow.
        return collectAdsForDelivery(false);
    }

    /**
     * Starts from a copy of mAdCache, then appends a header entry and the non-duplicate organic
     * ads for each sub-search in order. It stops after the first sub-search that can load more,
     * because later results would follow pages that have not been loaded.
     */
    private List<Ad> collectAdsForDelivery(boolean notifyPageView) {
        List<Ad> adList = new ArrayList<>(mAdCache);

        if (null == extendedQuerySpec) {
            // loop through the series of searches, stopping at the first one that has more ads to load
            for (SearchParameters param : parameterList) {
                SearchAdRepository repo = getSubAdRepository(param);

                appendAdsFromRepository(adList, repo, notifyPageView);

                if (repo.canLoadMore()) {
                    // This one has more. no need to look at others.
                    break;
                }
            }
        } else {
            SearchAdRepository request = getQueryRepository();

            appendAdsFromRepository(adList, request, notifyPageView);
        }

        return adList;
    }

    private void appendAdsFromRepository(List<Ad> adList, SearchAdRepository repository, boolean notifyPageView) {
        // Local duplicates are removed from the repository's cached list first, then
        // filterOrganicAds is applied.
        List<Ad> ads = filterOrganicAds(removeLocalDuplicates(repository.getCachedAds(), notifyPageView));

        // The header count is the larger of the ads in hand and getNonLocalAdCount, and it is
        // paired with the local total. For example, 8 ads in hand, a total of 50 and 20 local give
        // 30 and 20.
        if (!ads.isEmpty()) {
            // header entry ahead of the extended results
            adList.add(new ExtendedSearchInfo(Math.max(ads.size(), getNonLocalAdCount()), getLocalResultsTotalSize()));
        }

        for (Ad ad : ads) {
            adList.add(ad);
        }
    }

    private List<Ad> removeLocalDuplicates(List<Ad> searchAds, boolean notifyPageView) {
        int numAdsBeforeRemoval = searchAds.size();

        // Treebay placeholders are read through their own getId.
        if (adIds.size() == 0) {
            adIds = new HashSet<>();
            Iterator<Ad> iter= mAdCache.iterator();
            String adId;
            while (iter.hasNext()) {
                Ad ad = iter.next();
                if (ad instanceof TreebayAdPlaceholder) {
                    adId = ((TreebayAdPlaceholder)ad).getId();
                } else {
                    adId = ad.getId();
                }

                adIds.add(adId);
            }
        }

        if (searchAds.size() > 0) {
            int numAdsAfterRemoval = searchAds.size();

            Iterator<Ad> iter= searchAds.iterator();
            String adId;
            while (iter.hasNext()) {
                Ad ad = iter.next();
                if (ad instanceof TreebayAdPlaceholder) {
                    adId = ((TreebayAdPlaceholder)ad).getId();
                } else {
                    adId = ad.getId();
                }

                // CAS ads are kept even when their id matches a local ad. Removal goes through the
                // iterator, so the list passed in is changed in place.
                if (!ad.isCASAd() && adIds.contains(adId)) {
                    Logger.logDebug(TAG, "Removing dup ad "+ad+" which was a local ad");
                    iter.remove();
                    --numAdsAfterRemoval;
                }
            }

            // Drops are added only on deliveries that report a page view, so getCachedAds calls,
            // which repeat the same filtering, do not add to the count.
            if (notifyPageView) {
                missingAdCount += (numAdsBeforeRemoval - numAdsAfterRemoval);
            }

            Logger.logDebug(TAG, "Organic ads delivered: "+numAdsAfterRemoval+" new missing adcount: "+missingAdCount);
        }

        return searchAds;
    }

    @Override
    public boolean canLoadMore() {
        // Returns true if the local search can load more or, without a spec, if any sub-search
        // can, not only the first.
        if (super.canLoadMore()) {
            return true;
        }

        if (null != extendedQuerySpec) {
            return getQueryRepository().canLoadMore();
        } else {
            for (SearchParameters param : parameterList) {
                if (getSubAdRepository(param).canLoadMore()) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Returns the repository for the current search and extended query spec.
     */
    protected ExtendedSearchRequest getQueryRepository() {
        return repositoryCache.getOrCreateQueryRepository(searchParameters, extendedQuerySpec);
    }

    public int computeAdCount() {
        // Local organic ads plus each sub-search up to the first that can load more, less
        // missingAdCount once. For example, 20 local plus 10 from one search with
        // 2 dropped gives 28.
        int count = getOrganicAdCount();

        if (null == extendedQuerySpec) {
            for (SearchParameters param : parameterList) {
                SearchAdRepository repo = getSubAdRepository(param);
                count += repo.getOrganicAdCount();

                if (repo.canLoadMore()) {
                    // the current set of ads has more ads. So no reason to ask those that come after.
                    break;
                }
            }
            // Subtracted once after the loop, not once per sub-search.
            count -= missingAdCount;
        }else {
            SearchAdRepository repo = getQueryRepository();

            count += repo.getOrganicAdCount()- missingAdCount;
        }
        return count;
    }

    @Override
    public int getTotalSize() {
        if (null != extendedQuerySpec) {
            return getQueryRepository().getTotalSize();
        } else {
            // Without a spec, the total comes from the last sub-search only. With three
            // sub-searches, the third one's total is returned; with none, the superclass total is
            // returned.
            int size = parameterList.size();
            if (size > 0) {
                return getSubAdRepository(parameterList.get(size - 1)).getTotalSize();
            } else {
                return super.getTotalSize();
            }
        }
    }

    @Override
    public int getLocalResultsCurrentSize() {
        return mAdCache.size();
    }

    @Override
    public int getLocalResultsTotalSize() {
        return mTotalAds;
    }

    /**
     * Ads reported beyond the local total; for example, a total of 50 with 20 local gives 30.
     */
    public int getNonLocalAdCount() {
        return getTotalSize() - getLocalResultsTotalSize();
    }

    /**
     * Merges a local page response into mAdCache. An empty cache takes the page as it is;
     * otherwise each ad is placed by its index in the page. mTotalAds takes the response total,
     * which decides in getAds whether loading stays local. Cleanup runs even when the response is
     * null.
     */
    private void updateLastPage(AdList adList) {
        if (null != adList) {
            conditionallyResetTheCache(adList);
            filterDuplicateAds(adList);
            applyAdSlots(adList);

            Logger.logDebug(TAG, "sending " + adList.getAdList().size() + " ads to UI");
            mTotalAds = adList.getTotalAds();

            recordTopAds(adList.getAdList());

            if (mAdCache.size() > 0) {
                for (Ad ad : adList.getAdList()) {
                    positionAdInTheCache(adList.getAdList().indexOf(ad), ad);
                }
            } else {
                mAdCache.addAll(adList.getAdList());
            }

            mLastUpdateTime = System.currentTimeMillis();
        }
        cleanUpAfterSuccessOrFailure();
    }

    @Override
    public void clearCacheIfStale(long staleTimeMillis) {
        super.clearCacheIfStale(staleTimeMillis);

        // Flags a refresh whatever the superclass did, so the next refreshing getAds reloads the
        // local page.
        needsRefresh = true;
    }

    /**
     * Called when a sub search delivers its ads; delivers the combined list to the listeners.
     * {@inheritDoc}
     */
    @Override
    public void onDeliverAdsList(List<Ad> adList, boolean notifyPageView) {
        deliverAdsList(notifyPageView);
    }

    @Override
    public void onAdAdded(int index, Ad ad) {
        // Last index of the counted ads, which is computeAdCount minus one; for example, 28
        // counted ads give 27.
        int pos = getLastOrganicIndex();

        // Only organic ads with a non-negative position are forwarded, at the end of the counted
        // ads rather than at the given index. Local duplicates add to missingAdCount instead.
        if ( ad.isOrganicAd() && pos >= 0) {
            if (!adIds.contains(ad.getId())) {
                notifyAdAdded(pos, ad);
            } else {
                missingAdCount++;
            }
        }
    }

    private int getLastOrganicIndex() {
        return computeAdCount() - 1;
    }

    @Override
    public void showProgress() {
        updateProgress(true);
    }

    @Override
    public void hideProgress() {
        updateProgress(false);
    }

    @Override
    public void onCapiError(final ApiError apiError) {
        notifyApiError(apiError);
    }

    @Override
    public void triggerAnalyticsPageViewOrEvent(Bundle pageData) {
        notifyPageView(pageData);
    }

    @Override
    public void onAdRemoved(Ad ad) {
    }

    @Override
    public void onAdUpdated(Ad ad) {
    }

    @Override
    public boolean isExtendedSearch() {
        return true;
    }

    @Override
    public boolean shouldLoadMore() {
        return false;
    }

    @Override
    protected boolean shouldCacheSpec() {
        return false;
    }
}
