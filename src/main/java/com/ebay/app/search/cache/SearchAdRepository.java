/*
 * Loads search results page by page from the search API into the inherited ad cache and pushes
 * them to the page listener and to the registered slot, ads and redirect listeners. getAds either
 * replays the cache or enqueues a PageTask, whose PageResponseCallback records the page number,
 * may hand a redirected result to redirect listeners, and otherwise passes the page to
 * cacheAndNotifyListeners. That method filters duplicates, records top-ad positions and merges the
 * page into the cache. Paging state (current page, seen ids, top-ad positions, organic and missing
 * counts) carries across pages and is cleared together by resetPaging through clearCache. Each
 * response, success or failure, ends by calling runNext on the task queue.
 */
package com.ebay.app.search.cache;

import android.text.TextUtils;

import com.ebay.app.carousel.config.CarouselConfig;
import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.adTabs.TreebayAdSlot;
import com.ebay.app.common.models.mapping.AdSearchOptionsMapper;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.profile.TaskQueue;
import com.ebay.app.common.profile.TrackedRunnable;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.myAds.deletion.DeleteAdRequest;
import com.ebay.app.search.CrossPromoLogoInserter;
import com.ebay.app.search.models.ExtendedSearchQuerySpec;
import com.ebay.app.search.models.SearchOrigin;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.core.logging.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Changes to the cache will result in notifying the listeners when they do so.
 */
public class SearchAdRepository extends AdRepository {

    private static final String TAG = Logger.tagFor(SearchAdRepository.class);

    /**
     * Fixed for the life of the repository; every request map, location lookup and redirect
     * comparison is built from it.
     */
    protected final SearchParameters searchParameters;
    /**
     * These are the positions of the top ads on the current active and cached pages.
     */
    final private List<Integer> topAdPositions = new ArrayList<Integer>();

    /**
     * A running set of previously seen ad ids, used to keep duplicates out of later pages.
     */
    final private Set<String> seenAdIds = new HashSet<String>();

    /**
     * Source of the retrofit calls made by each page task.
     */
    protected final ApiService searchApi;

    /**
     * Receives each whole page or single added ad; may be null, in which case deliveries are
     * skipped.
     */
    protected AdListProvider listener;

    /** Controls whether to allow results from cache (true) or not (false);*/
    private boolean allowCache = true;

    /**
     * Replaced by every response, including one with no spec; while non-null it lets
     * shouldLoadMore return true regardless of the attachment limit.
     */
    ExtendedSearchQuerySpec extendedQuerySpec;
    /**
     * Only set from page-0 responses, and replayed to slot listeners whenever the cached list is
     * delivered without a request.
     */
    private List<TreebayAdSlot> adSlots;
    /**
     * Kept from the last response that carried a non-empty value, so later pages without one still
     * get it through notifyPageView.
     */
    String selfPublicWebsite = null;
    /**
     * Overwritten by every cached response, so it reflects the latest page even when that page has
     * none.
     */
    private String correlationId = null;
    /**
     * The number of organic ads counted so far
     */
    private int organicAdCount = 0;

    private Set<SearchRedirectListener> searchListeners = new HashSet<>();
    private Set<AdSlotListener> adSlotListeners = new HashSet<>();
    private Set<AdsListener> adsListeners = new HashSet<>();
    private AppConfig config;
    private CrossPromoLogoInserter crossPromoHelper;

    /** At various stages the number of ads returned could drop below the requested amount. This is a shortfall cache,
     * tracking the difference between how many ads were not delivered for an organic page request.
     */
    private int missingAdCount;
    /**
     * When true, a response whose mapped parameters differ from the current ones is cached
     * normally instead of being handed to redirect listeners.
     */
    private boolean redirectPending;

    /**
     * Told about the page-0 ad slots, and again each time the cached list is replayed.
     */
    public interface AdSlotListener {
        void onAdSlotsUpdated(List<TreebayAdSlot> adSlots);
    }

    /**
     * Told about the ads of each page after it has been merged into the cache.
     */
    public interface AdsListener {
        void onAdsUpdated(List<Ad> ads);
    }

    public interface SearchRedirectListener {
        /**
         * Called when a search redirect has been applied to the search repository.
         *
         * @param originalSearchParameters The SearchParameters used by the repository before it was updated with redirected info. Can be used by listeners
         *                                 to determine if the redirected parameters are the same.
         * @param redirectedSearchParameters The SearchParameters returned from the server that now populate the repository.
         * @param redirectedList The AdList of ads that replaced the original results.
         */
        void onSearchRedirected(SearchParameters originalSearchParameters, SearchParameters redirectedSearchParameters, AdList redirectedList);
    }

    protected SearchAdRepository(SearchParameters searchParameters, TaskQueue taskQueue, ApiService searchService, AppConfig filters) {
        super(taskQueue);
        this.config = filters;
        this.searchParameters = searchParameters;
        this.searchApi = searchService;
        this.crossPromoHelper = new CrossPromoLogoInserter();
        // 15 minutes converted to milliseconds, 900000, used as the staleness window for this
        // repository.
        TIME_UNTIL_CACHE_IS_STALE = TimeUnit.MILLISECONDS.convert(15, TimeUnit.MINUTES);
    }

    public SearchAdRepository(SearchParameters params) {
        this(params, new TaskQueue(), ApiRepositoryImpl.getDefault(), AppConfig.instanceOf());
    }

    /**
     * Construct a new SearchAdRepository based on a SearchParameters and use the old repository to populate the cache.
     */
    public SearchAdRepository(SearchAdRepository oldRepository){
        // Only the first getLocalResultsCurrentSize() cached ads, the total count and the redirect
        // flag are carried over; seen ids and top-ad positions start empty.
        this(oldRepository.searchParameters);
        mAdCache.addAll(oldRepository.getCachedAds().subList(0, oldRepository.getLocalResultsCurrentSize()));
        mTotalAds = oldRepository.getLocalResultsTotalSize();
        redirectPending = oldRepository.redirectPending;
    }

    public boolean shouldLoadMore() {
        // More loading is offered only when the total fits within the attachment limit or an
        // extended spec exists, at least one location has a parent, and this is not already an
        // extended search.
        return (getTotalSize() <= config.getMaxAttachments() || extendedQuerySpec != null) && hasLocationParent() && !isExtendedSearch();
    }

    @Override
    public void getAds(boolean isRefresh, boolean advanceToNextPage) {
        // The refresh flag is sticky: once set it stays set until the superclass clears it, so a
        // later non-refresh call still refreshes.
        mForcingRefresh = mForcingRefresh || isRefresh;

        // An empty cache is only replayed while it is fresh; once enoughTimePassed reports it as
        // stale the request is turned into a forced refresh.
        if (getCurrentSize() == 0 && !isForcingRefresh()) {
            if (!enoughTimePassed()) {
                notifyAdSlotListeners(adSlots);
                deliverCachedList();
                notifyPageView();
                return;
            } else {
                // Cache is stale, force refresh
                mForcingRefresh = true;
            }
        }

        int nextPageIncrement = 0;
        if (isForcingRefresh()) {
            mCurrentPage = 0;
            updateProgress(true);
        } else {
            // Advancing past the last loadable page is a no-op rather than a replay of the cache.
            if (advanceToNextPage && !canLoadMore()) {
                return;
            }
            nextPageIncrement = 1;
        }

        if (isForcingRefresh() || advanceToNextPage) {
            // A refresh reloads mCurrentPage, which was just reset to 0; advancing asks for the
            // next page capped at mMaxPage, e.g. current 2 and max 2 requests page 2 again.
            final int pageToLoad = nextPageIncrement != 0 ? Math.min(mCurrentPage + 1, mMaxPage) : mCurrentPage;
            mRepositoryTaskQueue.enqueueAndRun(createGetAdsTask(pageToLoad, mPageSize));
        }
        else {
            // Neither refreshing nor advancing: the existing cache, slots and page view are
            // re-sent without a network call.
            notifyAdSlotListeners(adSlots);
            deliverCachedList();
            notifyPageView();
        }
    }

    @Override
    public boolean canLoadMore() {
        // Seller-carousel searches never page beyond their first request.
        return !SearchOrigin.SELLER_CAROUSEL.equals(searchParameters.getSearchOrigin()) && super.canLoadMore();
    }

    /**
     * Zeroing mLastUpdateTime makes the cache count as stale, and clearing seenAdIds and
     * topAdPositions lets the next page 0 be treated as the first again.
     */
    private void resetPaging() {
        mCurrentPage = 0;
        mLastUpdateTime = 0;
        missingAdCount = 0;
        organicAdCount = 0;
        topAdPositions.clear();
        seenAdIds.clear();
    }

    public void setListener(AdListProvider listener) {
        this.listener = listener;
    }

    public int getOrganicAdCount() {
        // Zero doubles as "not yet counted", so a cache with no organic ads is recounted on every
        // call.
        if (organicAdCount == 0) {
            countOrganicAds();
        }

        return organicAdCount;
    }

    /**
     * Adds an Ad to the cached data, notifying any listeners as appropriate.
     *
     * @param newAd     The Ad to be appended to the cache.
     * @param position  The position that the Ad should occupy within the cache.
     * @return The list of cached ads in which the ad is now present.
     */
    protected List<Ad> addAdToCache(Ad newAd, int position, boolean isOrganic) {
        List<Ad> newAdList = new ArrayList<Ad>();
        newAdList.add(newAd);
        // The listener receives the single-ad list before the cache is updated, so it sees the ad
        // even when it is a disallowed duplicate that is not cached.
        deliverAdsToListener(newAdList, position);

        for (Ad currentAd : newAdList) {
            // Only add an Ad if it's not already present. Otherwise check whether adDuplication is allowed.
            if (!mAdCache.contains(currentAd) || currentAd.allowAdDuplication()) {
                mAdCache.add(currentAd);

                if (isOrganic) {
                    notifyAdAdded(mAdCache.size() - 1, currentAd);
                }
            }
        }

        return newAdList;
    }

    protected void countOrganicAds() {
        int organicCount = 0;
        for (Ad ad : mAdCache) {
            if (ad.isOrganicAd()) {
                organicCount++;
            }
        }

        organicAdCount = organicCount;
    }

    /**
     * Replaces the count with a fresh count of the given list rather than adding to it.
     */
    protected void updateOrganicCount(List<Ad> adList){
        organicAdCount = 0;
        for (Ad ad : adList) {
            if (ad.isOrganicAd()) {
                organicAdCount++;
            }
        }
    }

    protected void replaceCache(List<Ad> newAdList) {
        // Null or empty input leaves the existing cache untouched instead of wiping it.
        if (newAdList == null || newAdList.size() == 0) return;
        mAdCache.clear();
        mAdCache.addAll(newAdList);
    }

    protected void deliverAdsToListener(List<Ad> adList, int position) {
        deliverAds(listener, adList, position);
    }

    protected void deliverAds(AdListProvider deliveryListener, List<Ad> adList, int position) {
        if (deliveryListener != null) {
            deliveryListener.setAds(adList, searchParameters, position);
        }
    }

    void notifyListener() {
        // An empty cache is never pushed; the current page number is passed as the position.
        if (listener != null && mAdCache.size() > 0) {
            listener.setAds(mAdCache, searchParameters, mCurrentPage);
        }
    }

    @Override
    protected TrackedRunnable createGetAdsTask(final int page, final int pageSize) {
        Logger.logDebug(TAG, "requesting data for page " + page);
        // The search keyword is recorded in a new StateUtils each time a page task is built,
        // before the request runs.
        final StateUtils stateUtils = new StateUtils();
        stateUtils.addSearchKeyword(searchParameters.getKeyword());

        return new PageTask(page, pageSize, new Runnable() {
            @Override
            public void run() {
                Map<String, String> combinedResult = buildRequestParams(searchParameters);

                // The call is cloned before enqueueing so a retrofit Call from the service can be
                // issued again for each task; the callback remembers which page was asked for.
                searchApi.searchAdsWithOptions(combinedResult, allowCache, page, pageSize).clone().enqueue(new PageResponseCallback(page));
            }
        });
    }

    protected Map<String,String> buildRequestParams(SearchParameters searchParameters) {
        Map<String, String> params = searchParameters.getMapForRequest();
        if (config.isReportAllowed()) {
            // Exact matching is off for saved searches with a keyword; otherwise it is the inverse
            // of whether redirects are allowed, e.g. redirect allowed gives "false".
            String exactMatch = isSavedSearchWithKeyword(searchParameters) ? String.valueOf(false) : String.valueOf(!searchParameters.isAllowSearchRedirect());
            params.put("searchOptionsExactMatch", exactMatch);
        }
        return params;
    }

    private boolean isSavedSearchWithKeyword(SearchParameters searchParameters) {
        return searchParameters.getSearchOrigin() == SearchOrigin.SAVED_SEARCH && !TextUtils.isEmpty(searchParameters.getKeyword());
    }

    @Override
    public int getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    public void deleteAd(Ad adToBeDeleted) {
        if(adToBeDeleted == null) {
            return;
        }
        // A removal invalidates freshness, so the next getAds on an empty cache refetches while
        // the already loaded ads stay visible.
        if (mAdCache.contains(adToBeDeleted)) {
            mAdCache.remove(adToBeDeleted);
            decrementAdCount();
            notifyAdRemoved(adToBeDeleted);

            // Mark as stale, keep loaded data, force refresh later
            markCacheStale();
        }
    }

    @Override
    protected boolean enoughTimePassed() {
        return super.enoughTimePassed();
    }

    @Override
    public void addAd(Ad newAd) {
        // Search results are read-only here; this and the other add, update and bulk-delete
        // operations below always throw.
        throw new UnsupportedOperationException();
    }

    @Override
    protected TrackedRunnable createAddTask(Ad newAd) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateAd(Ad updatedAd) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected TrackedRunnable createUpdateTask(Ad updatedAd) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteAdsAfterDelay(List<Ad> adsToDelete, long delay) {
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
    protected TrackedRunnable createDeleteTask(Ad adToDelete, int adIndexInCache, DeleteAdRequest deleteAdRequest) {
        throw new UnsupportedOperationException();
    }

    /**
     * Checks whether an Ad that was originally received as a promoted ad should be displayed as such based
     * on its position in the cache, in contrast to the promotion state that the Ad received from the backend
     * with.
     *
     * @param adCacheIndex The index of the ad within the range [0,totalAds]
     * @return True if the ad is a promo ad, else false
     */
    @Override
    public boolean displayAsTopAd(int adCacheIndex) {
        // Top-ad status comes from the positions recorded per page, not from the ad itself;
        // negative indexes are always false.
        return adCacheIndex > -1 && topAdPositions.contains(adCacheIndex);
    }

    public List<String> getLocationIds() {
        return searchParameters.getLocationIds();
    }

    void onAdListLoaded(AdList adList) {
        // Used when a list arrives from outside the page callback, such as a redirect applied
        // through SearchRepositoryCache; the update time is stamped before caching.
        extendedQuerySpec = adList.getExtendedSearchQuerySpec();

        mLastUpdateTime = System.currentTimeMillis();
        cacheAndNotifyListeners(adList);
    }

    @Override
    protected void cacheAndNotifyListeners(AdList newAdList) {
        if (newAdList != null) {
            // Duplicate filtering runs after the superclass's reset step so a reset cache is
            // checked only against ids still in seenAdIds.
            conditionallyResetTheCache(newAdList);

            filterDuplicateAds(newAdList);

            if (!TextUtils.isEmpty(newAdList.getSelfPublicWebsite())) {
                selfPublicWebsite = newAdList.getSelfPublicWebsite();
            }
            correlationId = newAdList.getCorrelationId();

            applyAdSlots(newAdList);
            Logger.logDebug(TAG, "sending " + newAdList.getAdList().size() + " ads to UI");
            mTotalAds = newAdList.getTotalAds();

            // Blacklist removal precedes recordTopAds, so top-ad indexes match the list that is
            // actually cached.
            removeBlackListedAds(newAdList);

            updateRecommendationId(newAdList);

            // Positions are computed before the new ads are added, so they are offset by the cache
            // size at this point.
            recordTopAds(newAdList.getAdList());

            updateLastPage(newAdList);

            List<Ad> newAds = newAdList.getAdList();

            if (mAdCache.size() > 0) {
                for (Ad newAd : newAds) {
                    if (newAd.isOrganicAd()) {
                        organicAdCount++;
                    }

                    // Each ad is placed using its index within this page, found with indexOf.
                    positionAdInTheCache(newAds.indexOf(newAd), newAd);
                }

                updateProgress(false);
            } else {
                // On an empty cache the page becomes the cache wholesale, logos are inserted,
                // organic ads are recounted from scratch and the full list is delivered.
                mAdCache.addAll(newAds);
                crossPromoHelper.insertLogos(mAdCache);
                countOrganicAds();
                deliverAdsList(true);
            }
            notifyAdsListeners(newAds);
        }

        // Runs for null lists as well, so progress and refresh state are settled whatever the
        // response.
        cleanUpAfterSuccessOrFailure();
    }

    @Override
    protected void enableCrossPromoIfApplicable(int adPosition, Ad ad) {
        crossPromoHelper.markCrossPromotion(ad, adPosition);
    }

    @Override
    protected boolean isServerGivingRightNumberOfAds(int lastAdSize) {
        // Integer division: with a page size of 20, 39 ads gives 1 and passes, while 40 gives 2
        // and fails.
        int adCount = lastAdSize/mPageSize;
        return adCount <= 1;
    }

    private void updateLastPage(AdList newAdList) {
        // Page view listeners get a copy of the new page.
        mLastPageOfAdsLoaded = newAdList.copy();
        // The page view fires now when no more loading is expected or an
        // ExtendedSearchAdRepository is listening; otherwise it fires later, for example when the
        // cache is replayed.
        if(!shouldLoadMore() || hasSellerCarouselListener()) {
            notifyPageView();
        }
    }

    protected void applyAdSlots(AdList newAdList) {
        // mCurrentPage already holds the response's page here, so only page-0 responses replace
        // the slots.
        if (mCurrentPage == 0) {
            setAdSlots(newAdList.getAdSlots());
            notifyAdSlotListeners(newAdList.getAdSlots());
        }
    }

    private void setAdSlots(List<TreebayAdSlot> adSlots){
        this.adSlots = adSlots;
    }

    protected boolean hasSellerCarouselListener() {
        // Detects an ExtendedSearchAdRepository registered as an update listener.
        for(AdRepositoryUpdateListener listener : mAdRepositoryUpdateListeners) {
            if(listener instanceof ExtendedSearchAdRepository) {
                return true;
            }
       }
        return false;
    }

    /**
     * Returns true if at least one of the location ids has a parent.
     */
    public boolean hasLocationParent() {
        Location loc;
        for (String locId : getLocationIds()) {
            // Each id is resolved through LocationManager; the first location with a parent ends
            // the scan.
            loc = LocationManager.getInstance().getLocationById(locId);
            if (loc.getParent() != null) {
                return true;
            }
        }

        return false;
    }



    /**
     * Tracks whether an ad with a given id has appeared already on the first page (or some earlier
     * page) and therefore filters the duplicate.
     */
    protected void filterDuplicateAds(AdList newAdList) {
        if (newAdList != null && newAdList.getAdList() != null && newAdList.getAdList().size() > 0) {
            int currentPageSize = newAdList.getAdList().size();
            Ad currentAd;
            //Remove any duplicate ads
            for (Iterator<Ad> adIterator = newAdList.getAdList().iterator(); adIterator.hasNext();) {
                currentAd = adIterator.next();
                // CAS ads and ads the carousel config is enabled for are never dropped and their
                // ids are still recorded as seen.
                if(!currentAd.isCASAd() && !config.createCarouselConfig().isEnabledFor(currentAd) && seenAdIds.contains(currentAd.getId())) {
                    Logger.logDebug(TAG, "Removing dup ad " + currentAd + " which was a top ad " + currentAd.isTopAd());
                    adIterator.remove();
                    currentPageSize--;
                } else {
                    seenAdIds.add(currentAd.getId());
                    if (currentAd.isTopAd()) {
                        currentPageSize--;
                    }
                }
            }

            // Duplicates and top ads both count as shortfall; e.g. page size 20, 20 received, 2
            // duplicates removed and 3 top ads kept gives 15 organic, adding 5 to missingAdCount.
            missingAdCount += (mPageSize - currentPageSize);
            Logger.logDebug(TAG, "Organic ads delivered: " + currentPageSize + " new missing ad count: " + missingAdCount);
        }
    }

    /**
     * Records the cache positions of the top ads in the given list.
     *
     * @param newAdList A list of ads received from the server.
     */
    protected void recordTopAds(List<Ad> newAdList) {
        int currentCacheSize = newAdList.size();
        Ad currentAd;

        for (int i = 0; i < currentCacheSize; i++) {
            currentAd = newAdList.get(i);
            if (currentAd.isTopAd()) {
                // E.g. with 20 ads already counted, a top ad at index 2 of this page is recorded
                // at position 22.
                topAdPositions.add(getCurrentSize() + i);
            }
        }
    }

    @Override
    protected void clearCache() {
        super.clearCache();
        // Paging state is cleared together with the cache so ids and positions from the old
        // results cannot filter or mark the new ones.
        resetPaging();
    }

    @Override
    protected boolean haveLoadedResultsForAllPages() {
        return mCurrentPage < mMaxPage;
    }


    public String getCorrelationId() {
        return correlationId;
    }

    public String getCategoryId() {
        return searchParameters.getCategoryId();
    }

    public String getKeyword() {
        return searchParameters != null ? searchParameters.getKeyword() : null;
    }

    public boolean isRedirectedSearch() {
        return searchParameters != null ? searchParameters.isRedirectedSearch() : false;
    }

    public void setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
    }

    public boolean hasExtendedSpec() {
        return extendedQuerySpec != null;
    }

    public ExtendedSearchQuerySpec getExtendedSearchQuerySpec() {
        return extendedQuerySpec;
    }

    public String getSelfPublicWebsite() {
        return selfPublicWebsite;
    }

    public void setRedirectPending(boolean redirectPending) {
        this.redirectPending = redirectPending;
    }

    @Override
    protected void notifyPageView() {
        // The last page only inherits the stored website when it has none of its own.
        if (mLastPageOfAdsLoaded != null && TextUtils.isEmpty(mLastPageOfAdsLoaded.getSelfPublicWebsite())
                && !TextUtils.isEmpty(selfPublicWebsite)) {
            mLastPageOfAdsLoaded.setSelfPublicWebsite(selfPublicWebsite);
        }
        super.notifyPageView();
    }

    public AdList getLastPageCopy() {
        // Requires a page to have been loaded, since mLastPageOfAdsLoaded is dereferenced
        // directly.
        return mLastPageOfAdsLoaded.copy();
    }

    private void loadSellerCarousel(Ad ad, CarouselConfig config) {
        // The carousel search keeps the current parameters but is narrowed to the ad's seller and
        // tagged SELLER_CAROUSEL, which stops it from paging further.
        SearchParameters params = new SearchParametersFactory.Builder(searchParameters)
                .setUserId(ad.getUserId())
                .setSearchOrigin(SearchOrigin.SELLER_CAROUSEL)
                .build();
        // The carousel repository comes from the shared cache, so a repeated seller reuses the
        // same repository; caching is disabled and the page size comes from the carousel config.
        SearchAdRepository repository = new SearchRepositoryCache().getRepository(params);
        repository.setAllowCache(false);
        repository.setPageSize(config.getPageSize());
        repository.getAds(TIME_UNTIL_CACHE_IS_STALE);
    }

    private long getTimeUntilStaleMillis() {
        return TimeUnit.MILLISECONDS.convert(TIME_UNTIL_CACHE_IS_STALE, TimeUnit.MINUTES);
    }

    protected void notifySearchListeners(SearchParameters searchParameters, AdList adList) {
        for (SearchRedirectListener listener : searchListeners) {
            // Each listener gets this repository's current parameters as the original and the
            // argument as the redirected ones.
            listener.onSearchRedirected(this.searchParameters, searchParameters, adList);
        }
    }

    private void notifyAdSlotListeners(List<TreebayAdSlot> adSlots) {
       for (AdSlotListener listener : adSlotListeners) {
            listener.onAdSlotsUpdated(adSlots);
        }
    }

    private void notifyAdsListeners(List<Ad> ads) {
        for (AdsListener listener : adsListeners) {
            listener.onAdsUpdated(ads);
        }
    }

    protected List<Ad> filterOrganicAds(List<Ad> listToFilter){
        List<Ad> listOfOrganicAds = new ArrayList<>();
        for(Ad ad: listToFilter){
            if(ad != null && ad.isOrganicAd()){
                listOfOrganicAds.add(ad);
            }
        }
        return listOfOrganicAds;
    }

    @Override
    public void destroy() {
        // Only the page listener and redirect listeners are dropped here before the superclass
        // tears down the rest.
        listener = null;
        organicAdCount = 0;
        searchListeners.clear();
        super.destroy();
    }

    public void addSearchListener(SearchRedirectListener listener) {
        searchListeners.add(listener);
    }

    public void removeSearchListener(SearchRedirectListener listener) {
        searchListeners.remove(listener);
    }

    public void addAdSlotListener(AdSlotListener listener) {
        adSlotListeners.add(listener);
    }

    public void removeAdSlotListener(AdSlotListener listener) {
        adSlotListeners.remove(listener);
    }

    public void addAdsListener(AdsListener adsListener) {
        adsListeners.add(adsListener);
    }

    public void removeAdsListener(AdsListener adsListener) {
        adsListeners.remove(adsListener);
    }

    /**
     * The PageResponseCallback reads in AdList responses and caches them for return to listeners. Specifics
     * for each individual response such as the page requested and the search parameters are tracked within
     * the callback.
     */
    public class PageResponseCallback extends SimpleApiCallback<AdList> {
        /**
         * Copied into mCurrentPage when the response succeeds, not when the request is made.
         */
        int requestedPage;
        String correlationId;

        public PageResponseCallback(int requestedPageNum) {
            this.requestedPage = requestedPageNum;
        }

        @Override
        public void onResponse(Call<AdList> call, Response<AdList> response) {
            // Captured before delegating so that handleResponse can stamp it onto the list and
            // every ad in it.
            correlationId = response.headers().get("X-EBay-CAPI-Request-Correlation-Id");
            super.onResponse(call, response);
        }

        @Override
        public void onSuccess(AdList adList) {
            handleResponse(adList);
        }

        public void handleResponse(AdList response) {
            // Set first so that applyAdSlots and later paging checks see the page this response
            // belongs to.
            mCurrentPage = requestedPage;

            response.setCorrelationIdOnSelfAndAllAds(correlationId);
            SearchAdRepository.this.extendedQuerySpec = response.getExtendedSearchQuerySpec();
            SearchParameters latestParams = searchParameters;
            // Read before caching, which can remove duplicates from the response list; the
            // short-page check compares against it.
            int lastAdListSize = response.getAdList().size();

            Logger.logDebug(TAG, "got data for page " + requestedPage);

            if (config.isReportAllowed() && searchParameters.isAllowSearchRedirect()) {
                // Server search options are mapped onto the current parameters, then marked
                // redirected and not redirectable again so one redirect cannot trigger another.
                SearchParameters redirectedParams = new AdSearchOptionsMapper().updateSearchParameters(searchParameters, response.getAdSearchOptions());
                // Mark the parameters as redirected and disallow any further redirect on them.
                redirectedParams = new SearchParametersFactory.Builder(redirectedParams).setAllowSearchRedirect(false).setRedirectedSearch(true).build();
                // A real redirect is handed to redirect listeners instead of being cached here,
                // and the extended spec is then stored under the redirected parameters.
                if (!redirectedParams.equals(searchParameters) && !redirectPending) {
                    notifySearchListeners(redirectedParams, response);
                    latestParams = redirectedParams;
                } else {
                    cacheAndNotifyListeners(response);
                }
            } else {
                cacheAndNotifyListeners(response);
            }

            if (SearchAdRepository.this.extendedQuerySpec != null && shouldCacheSpec()) {
                new SearchRepositoryCache().cacheQueryRepository(latestParams, SearchAdRepository.this.extendedQuerySpec);
            }

            CarouselConfig config = SearchAdRepository.this.config.createCarouselConfig();

            // Every ad the carousel config is enabled for starts its own seller-carousel load.
            if (config.isEnabled() && response.getAdList() != null && !response.getAdList().isEmpty()) {
                for(Ad ad : response.getAdList()) {
                    if(config.isEnabledFor(ad)) {
                        loadSellerCarousel(ad, config);
                    }
                }
            }

            mLastUpdateTime = System.currentTimeMillis();

            // if less than 5 items return and we could display more items then make another call to the API.
            if (canLoadMore() && isShortPage(response, lastAdListSize) && mCurrentPage < mMaxPage) {
                Logger.logDebug(TAG, "returned less than 5 items but more available.  Initiating new request");
                getAds(false, true);
            }

            // Runs after any follow-up request is queued so the queue keeps moving.
            mRepositoryTaskQueue.runNext();
        }

        private boolean isShortPage (AdList response, int lastAdListSize) {
            return response.getAdList().size() <= 5 && lastAdListSize > response.getAdList().size();
        }

        @Override
        public void onFail(ApiError error) {
            // Failures still advance the queue so later tasks are not stalled.
            SearchAdRepository.this.onNetworkErrorWhileRetrievingAds(error);
            mRepositoryTaskQueue.runNext();
        }

    }

    /**
     * Base class for a runnable that passes back details on the page that it requests. Used for verifying uniqueness of
     * tasks and comparison of state.
     */
    public class PageTask extends TrackedRunnable {
        private int pageNumber;
        private int pageSize;

        public PageTask(int pageNum, int pageSize, Runnable runnable){
            super(runnable);
            this.pageNumber = pageNum;
            this.pageSize = pageSize;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof PageTask)) return false;
            PageTask thatTask = (PageTask) obj;
            // Equality ignores the wrapped runnable, so two tasks for the same page and size
            // compare equal.
            return (this.pageNumber == thatTask.pageNumber) && (this.pageSize == thatTask.pageSize);
        }

        @Override
        public int hashCode() {
            // Consistent with equals; e.g. page 2 with size 20 hashes to 82.
            return pageNumber*31 + pageSize;
        }
    }

    protected boolean shouldCacheSpec() {
        // Returning true means every non-null extended spec from a response is stored in the
        // shared query cache.
        return true;
    }
}
