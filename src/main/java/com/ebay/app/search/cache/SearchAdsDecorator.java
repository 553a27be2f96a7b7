/*
 * Wraps another SearchAdRepository and rebuilds its pages with sponsored, Treebay and carousel ads
 * before handing them to its own listeners. The constructor registers this object on the delegate
 * for ad, search, network, slot and ads callbacks, and destroy unregisters all of them. Paging and
 * query questions go straight to the delegate, while the list shown to listeners lives in the
 * inherited mAdCache. Each delivered page runs through onDeliverAdsList in a fixed sequence of
 * insertions before the cache is replaced and delivered. Sponsored behaviour depends on
 * setSponsoredEnabled, which sets or clears the inserter listener used by slot and bottom-ad
 * insertion.
 */
package com.ebay.app.search.cache;

import android.os.Bundle;

import com.ebay.app.abTesting.PageBasedBannerTest;
import com.ebay.app.admarkt.AdmarktCarouselManager;
import com.ebay.app.common.models.AdInterface;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.adTabs.TreebayAdSlot;
import com.ebay.app.common.networking.ApiView;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.embeddedtopad.EmbeddedTopAdSelector;
import com.ebay.app.externalPartner.TreebayPlaceholderManager;
import com.ebay.app.externalPartner.repositories.TreebayRepository;
import com.ebay.app.search.models.ExtendedSearchQuerySpec;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.sponsoredAd.insertion.SponsoredAdInserter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class decorates SearchAdRepository, adding sponsored ads functionality.  It also allows you
 * to observe ads shown on the page by using standard repository listeners.
 */
public class SearchAdsDecorator extends SearchAdRepository implements AdRepository.AdRepositoryUpdateListener,
        ApiView,
        SearchAdRepository.AdsListener,
        SearchAdRepository.AdSlotListener, SearchAdRepository.SearchRedirectListener {

    /**
     * Cache indexes that held page-based text ads after the last successful page; insertAdSlots
     * uses them to put slot ads at the same indexes.
     */
    private Set<Integer> sponsoredPositions = new HashSet<Integer>();;
    private boolean sponsoredEnabled;
    private PageBasedBannerTest abTest;
    /**
     * The wrapped repository that performs the searches; the constructor adds this object to it as
     * a listener.
     */
    private SearchAdRepository delegate;
    private TreebayAdSlot treebaySlot;
    private AdmarktCarouselManager carouselManager;

    private EmbeddedTopAdSelector embeddedTopAd;

    public SearchAdsDecorator(SearchParameters parameters){
        // Obtains the delegate for these parameters from a SearchRepositoryCache.
        this(parameters, new SearchRepositoryCache().getRepository(parameters));
    }

    public SearchAdsDecorator(SearchParameters parameters, SearchAdRepository delegate){
        super(parameters);
        abTest = new PageBasedBannerTest();
        embeddedTopAd = new EmbeddedTopAdSelector();
        this.delegate = delegate;
        // Each listener added here is removed in destroy; a decorator that is dropped without
        // destroy stays registered on the delegate.
        this.delegate.addAdUpdatedListener(this);
        this.delegate.addSearchListener(this);
        this.delegate.addNetworkStatusListener(this);
        this.delegate.addAdSlotListener(this);
        this.delegate.addAdsListener(this);
    }

    @Override
    public boolean shouldLoadMore() {
        return delegate.shouldLoadMore();
    }

    @Override
    public void getAds(boolean firstPage, boolean allowSlotLoad) {
        delegate.getAds(firstPage, allowSlotLoad);
    }

    @Override
    public void setAllowCache(boolean allowCache) {
        // Applied to both this repository and the delegate so that the two agree.
        super.setAllowCache(allowCache);
        delegate.setAllowCache(allowCache);
    }

    @Override
    public int getTotalSize() {
        return delegate.getTotalSize();
    }

    @Override
    public void onDeliverAdsList(List<Ad> ads, boolean hasError) {

        // The steps work on the same list in a fixed order: the organic count and the top ad come
        // before carousel insertion, slots are added only for a page without error, and the cache
        // is replaced before the bottom ad is selected from it.
        updateOrganicCount(ads);
        insertTreebayAds(ads);
        deliverAdsToListener(ads, 0);

        insertAds(ads, 0);

        // On error, no slots are inserted and the recorded positions are left from the previous
        // successful page.
        if (!hasError){
            recordSponsoredPositions();
            insertAdSlots(ads);
        }

        replaceCache(ads);

        addBottomAd(false);

        // Listeners receive mAdCache, not the ads argument.
        deliverAdsList(hasError, mAdCache);
    }

    /**
     * Records the cache positions of page-based text ads.
     */
    private void recordSponsoredPositions(){
        // Cleared first so that positions from an earlier page never carry over; with group B off,
        // the set stays empty.
        sponsoredPositions.clear();
        if(abTest.isGroupBEnabled()){
            for(int i = 0; i < mAdCache.size(); i++){
                AdInterface.AdProvider provider = mAdCache.get(i).getAdProvider();
                if(provider == AdInterface.AdProvider.NEW_SRP_TEXT_AD_PAGE_BASED) {
                    sponsoredPositions.add(i);
                }
            }
        }
    }

    /**
     * Inserts ad slots into ads list.
     */
    private void insertAdSlots(List<Ad> ads){
        // The size is taken before any insert, so a recorded index at or past the original page
        // length is skipped even when earlier inserts made the list longer; for a page of 20 with
        // positions 5 and 25, only 5 gets an ad.
        int adsSize = ads.size();
        if(abTest.isGroupBEnabled() && listener != null){
            if(!sponsoredPositions.isEmpty()) {
                for (Integer i : sponsoredPositions) {
                    if (i < adsSize) {
                        Ad a = listener.getAdAt(i);
                        if (a != null) {
                            // Each insert shifts the later elements right by one.
                            ads.add(i, a);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets an ad from the listener and appends it to the cache.
     */
    private void appendAdFromListener(List<Ad> ads){
        if(listener != null) {
            // Asks for the ad at the index just past the list and appends it to the cache, not to
            // ads.
            Ad ad = listener.getAdAt(ads.size());
            if (ad != null) {
                mAdCache.add(ad);
                notifyAdAdded(mAdCache.size() - 1, ad);
            }
        }
    }

    @Override
    public void onAdAdded(int startPosition, Ad ad) {
        // Recounts organic ads first so the new ad is placed at the current organic count.
        countOrganicAds();

        addAdToCache(ad, getOrganicAdCount(), true);
        appendAd(ad);

        addBottomAd(true);
    }

    /**
     * Adds bottom ad to the bottom of the ads if it's on the last page.
     */
    private void addBottomAd(boolean shouldNotify){
        // The last page is reached when the organic count is no longer below the delegate's total,
        // for example 40 organic ads out of a total of 40.
        boolean canLoadMore = (getOrganicAdCount() < delegate.getTotalSize());

        if(!canLoadMore && listener != null){
            // selectAd receives the cache itself; listeners are told about the result only when
            // shouldNotify is true, using the last cache index as its position.
            Ad bottomAd = listener.selectAd(mAdCache, AdInterface.AdProvider.NEW_SRP_BOTTOM_AD);
            if(shouldNotify && bottomAd != null) {
                notifyAdAdded(mAdCache.size() - 1, bottomAd);
            }
        }
    }

    @Override
    public void onAdUpdated(Ad ad) {
        notifyAdUpdated(ad);
    }

    public void setCarouselManager(AdmarktCarouselManager manager) {
        carouselManager = manager;
    }

    /**
     * Carousel ads load only after setCarouselManager has been called; otherwise the call is
     * ignored.
     */
    public void updateAdSlotPosition(int start, int count) {
        if(carouselManager != null) {
            carouselManager.loadCarouselAds(searchApi, searchParameters, start, count);
        }
    }

    /**
     * All carousel insertions go through here, so with no manager set, nothing is inserted.
     */
    private void insertAds(List<Ad> ads, int startPosition) {
        addCarouselAds(carouselManager, ads, startPosition);
    }

    private void addCarouselAds(AdmarktCarouselManager manager, List<Ad> ads, int startPosition) {
        // Nothing is inserted until a carousel manager is set.
        if (manager != null) {
            manager.setAds(ads, searchParameters, startPosition);
        }
    }

    /**
     * Inserts carousel ads around the given ad at the last organic position and appends
     * any ads not yet cached.
     */
    private void appendAd(Ad ad){
        // The one-element list is handed to the carousel manager, which may add ads to it; each ad
        // in it that is not yet in the cache is then appended and announced.
        countOrganicAds();

        List<Ad> adsToAdd = new ArrayList<Ad>();
        adsToAdd.add(ad);

        // The position is the index of the last organic ad, so 12 organic ads give 11.
        insertAds(adsToAdd, (getOrganicAdCount() - 1));

        for (Ad adToAdd : adsToAdd){
            if (!mAdCache.contains(adToAdd)){
                mAdCache.add(adToAdd);
                notifyAdAdded(mAdCache.size() - 1, adToAdd);
            }
        }
    }

    private void insertTreebayAds(List<Ad> ads) {

        // Only pages delivered while sponsoring is enabled get an embedded top ad.
        if (!sponsoredEnabled) {
            return;
        }

        embeddedTopAd.scanForTopAd(ads);
        int index = 0;
        for (Ad a : ads) {
            if (embeddedTopAd.shouldInsert(a, index)) {
                Ad ad = embeddedTopAd.pickEmbeddedTopAd(searchParameters);

                // A null pick lets the loop go on scanning later ads. The position is clamped to
                // 0: a match at index 0 inserts at 0, and a match at index 3 inserts at 2.
                if (ad != null) {
                    // we need to insert the ad at index - 1 instead of index
                    ads.add(Math.max(0, index - 1), ad);
                    // Returning right after the insert allows at most one top ad per page and ends
                    // the for-each before the changed list is iterated again.
                    return;
                }
            }
            index++;
        }
    }

    @Override
    public boolean isExtendedSearch() {
        return delegate.isExtendedSearch();
    }

    @Override
    public String getCorrelationId() {
        return delegate.getCorrelationId();
    }

    @Override
    public String getCategoryId() {
        return delegate.getCategoryId();
    }

    @Override
    public List<String> getLocationIds() {
        return delegate.getLocationIds();
    }

    @Override
    public String getKeyword() {
        return delegate.getKeyword();
    }

    @Override
    public boolean hasExtendedSpec() {
        return delegate.hasExtendedSpec();
    }

    @Override
    public ExtendedSearchQuerySpec getExtendedSearchQuerySpec() {
        return delegate.getExtendedSearchQuerySpec();
    }

    @Override
    public int getCurrentPage() {
        return delegate.getCurrentPage();
    }

    public void setSponsoredEnabled(boolean enabled){
        this.sponsoredEnabled = enabled;
        // Turning sponsoring off leaves a null listener. appendAdFromListener and addBottomAd check
        // for that.
        if (enabled){
            setListener(new SponsoredAdInserter(false));
        } else {
            setListener(null);
        }
    }

    @Override
    public void onAdSlotsUpdated(List<TreebayAdSlot> adSlots) {
        TreebayPlaceholderManager placeholderManager = TreebayPlaceholderManager.getInstance();
        // Slots are ignored entirely when Treebay is disabled.
        if (placeholderManager.isTreebayEnabled()) {
            placeholderManager.reset();
            TreebayRepository treebayRep = TreebayRepository.getInstance();

            // With no slots, the Treebay repository is reset and nothing is searched.
            if (adSlots == null || adSlots.isEmpty()) {
                treebayRep.reset();
                return;
            }

            // Only the first slot is used.
            treebaySlot = adSlots.get(0);
            // The repository is cleared when the search URL changes, and placeholders and
            // listeners are updated before the search is issued.
            treebayRep.clearIfKeywordChanged(treebaySlot.getSearchUrl());
            placeholderManager.startSearch();
            notifyListener();
            treebayRep.search(treebaySlot.getSearchUrl());
            treebayRep.setItemUrlTemplate(treebaySlot.getItemUrl());
        }
    }

    @Override
    public int getCurrentSize() {
        return getCachedAds().size();
    }

    @Override
    public List<Ad> getCachedAds() {
        // Returns a copy, so changes to the returned list do not affect mAdCache; getCurrentSize
        // counts such a copy.
        return new ArrayList<Ad>(mAdCache);
    }

    @Override
    public boolean canLoadMore() {
        return delegate.canLoadMore();
    }

    @Override
    public void onAdRemoved(Ad ad) {
        notifyAdRemoved(ad);
    }

    @Override
    public void onSearchRedirected(SearchParameters oldParameters, SearchParameters newParameters,
                                   AdList ads) {
        updateFromRedirect(newParameters, ads);
    }

    /**
     * Passes the redirected search, and the ads it found, on to this repository's listeners.
     */
    private void updateFromRedirect(SearchParameters newParameters, AdList ads) {
        notifySearchListeners(newParameters, ads);
    }

    @Override
    public void showProgress() {
        updateProgress(true);
    }

    @Override
    public boolean isRedirectedSearch() {
        return delegate.isRedirectedSearch();
    }

    @Override
    public void hideProgress() {
        updateProgress(false);
    }

    @Override
    public void onCapiError(ApiError error) {
        notifyApiError(error);
    }

    @Override
    public void triggerAnalyticsPageViewOrEvent(Bundle arguments) {
        // Reads the page stored under the key adList; a page containing any Treebay ad is not
        // delivered to the listener again, but the page view is still reported.
        mLastPageOfAdsLoaded = arguments.getParcelable("adList");
        if (mLastPageOfAdsLoaded != null && !hasTreebayAd(mLastPageOfAdsLoaded.getAdList())) {
            countOrganicAds();
            deliverAdsToListener(mLastPageOfAdsLoaded.getAdList(), getOrganicAdCount());
        }
        notifyPageView();
    }

    private boolean hasTreebayAd(List<Ad> ads) {
        for (Ad ad: ads) {
            if (ad.isTreebayAd()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void destroy() {
        if (carouselManager != null) {
            carouselManager.disposeAds();
            carouselManager = null;
        }
        if (delegate != null) {
            delegate.removeAdUpdatedListener(this);
            delegate.removeSearchListener(this);
            delegate.removeNetworkStatusListener(this);
            delegate.removeAdSlotListener(this);
            delegate.removeAdsListener(this);
        }
        super.destroy();
    }

    public void markNeedsRefresh() {
        // Only an ExtendedSearchAdRepository delegate supports refresh marking; for other
        // delegates the call does nothing.
        if (delegate instanceof ExtendedSearchAdRepository) {
            ((ExtendedSearchAdRepository) delegate).markNeedsRefresh();
        }
    }

    /**
     * Two decorators are equal when their ad caches and delegates are equal, the same fields that
     * hashCode combines.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SearchAdsDecorator ads = (SearchAdsDecorator) o;
        if (mAdCache != null ? !mAdCache.equals(ads.mAdCache) : ads.mAdCache != null)  return false;
        if (delegate != null ? !delegate.equals(ads.delegate) : ads.delegate != null) return false;
        if (delegate != null ? !delegate.equals(ads.delegate) : ads.delegate != null) return false;
        return !(delegate != null ? !delegate.equals(ads.delegate) : ads.delegate != null);

    }


    @Override
    public int hashCode() {
        int result = mAdCache != null ? mAdCache.hashCode() : 0;
        result = 31 * result + (delegate != null ? delegate.hashCode() : 0);
        result = 31 * result + (delegate != null ? delegate.hashCode() : 0);
        result = 31 * result + (delegate != null ? delegate.hashCode() : 0);
        return result;
    }

    @Override
    public void onAdsUpdated(List<Ad> adsUpdate) {
        // Appends at most one ad from the listener; adsUpdate serves only to give its size as the
        // index.
        appendAdFromListener(adsUpdate);
    }
}
