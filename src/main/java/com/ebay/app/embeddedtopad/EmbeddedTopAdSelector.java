package com.ebay.app.embeddedtopad;

import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.AdInterface;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.search.models.SearchParameters;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Picks one of the user's own cached ads to embed as a top ad in search results, at most once per
 * page.
 */
public class EmbeddedTopAdSelector {

    private MyAdsRepository repository;
    private CategoryManager categories;
    private AppConfig appConfig;

    private boolean topAdInserted = false;

    EmbeddedTopAdSelector(MyAdsRepository repository, CategoryManager categories, AppConfig appConfig) {
        this.repository = repository;
        this.categories = categories;
        this.appConfig = appConfig;
    }

    public EmbeddedTopAdSelector() {
        this(MyAdsRepository.getInstance(), CategoryManager.getInstance(), AppConfig.instanceOf());
    }

    /**
     * Checks if there are any embedded top ads on this page, if so we won't insert an embedded top ad
     *
     * @param ads the set of ads returned for the srp page
     */
    public void scanForTopAd(List<? extends AdInterface> ads) {
        for (AdInterface ad : ads) {
            if (ad.getAdProvider() == AdInterface.AdProvider.EMBEDDED_SRP_TOP_AD) {
                topAdInserted = true;
                return;
            }
        }
        // An empty page also resets the flag, so a new page can take an embedded top ad again.
        topAdInserted = false;
    }

    /**
     * Check if the feature is available / enabled and if we can insert a top ad at this index
     *
     * @param ad  the ad at this index
     * @param pos the destination index
     * @return true if a top ad should be inserted at this location
     */
    public boolean shouldInsert(AdInterface ad, int pos) {
        return isFeatureEnabled() && canInsertAt(ad, pos);
    }

    /**
     * Returns the position of the ad with the same id in the cached list. Falls back to the given
     * index when the cache is null or has no match.
     */
    public int indexInCache(Ad topAd, int index) {
        //Check if the top ad returned also exists in the previously loaded MyAd cache
        if (repository.getCachedAds() != null) {
            for (Ad ad : repository.getCachedAds()) {
                if (ad.getId().equals(topAd.getId())) {
                    index = repository.getCachedAds().indexOf(ad);
                    break;
                }
            }
        }

        return index;
    }

    private boolean canInsertAt(AdInterface ad, int pos) {
        // The assignment at the end runs only when every other check passes. The first position
        // that qualifies therefore returns true and blocks all later positions. Position 0 never
        // qualifies.
        return pos > 0 && ad instanceof Ad && !((Ad) ad).isTopAd()
                && !((Ad) ad).isEmbeddedTopAd() && !topAdInserted && (topAdInserted = true);
    }

    private boolean isFeatureEnabled() {
        return appConfig.isLenient();
    }

    public Ad pickEmbeddedTopAd(SearchParameters parameters) {

        if (repository.getCachedAds() == null) {
            return null;
        }

        // Removals go to a copy, so the loop can keep iterating the cached list without concurrent
        // modification. An ad failing several checks is just removed once and later removes do
        // nothing.
        List<Ad> eligibleAds = new ArrayList<>(repository.getCachedAds());

        for (Ad ad : repository.getCachedAds()) {
            if (ad.isTopAd() || ad.isEmbeddedTopAd()) {
                eligibleAds.remove(ad);
            }

            if (isLowPriced(ad)) {
                eligibleAds.remove(ad);
            }

            if (!matchesCategory(ad, parameters)) {
                eligibleAds.remove(ad);
            }

            if (!ad.isActive()) {
                eligibleAds.remove(ad);
            }
        }

        if (eligibleAds.size() > 0) {
            // Make a copy of the Ad, so we can safely alter object
            Ad topAd = eligibleAds.get(new Random().nextInt(eligibleAds.size())).makeCopy();
            topAd.setEmbeddedTopAd(true);
            return topAd;
        }

        return null;
    }

    private boolean isLowPriced(Ad ad) {
        // Excludes fixed-price ads priced below 3.99. Ads with no price type, or another price
        // type, are kept.
        return ad.getPriceType() != null && ad.getPriceType().equals("SPECIFIED_AMOUNT")
                && new BigDecimal(ad.getPriceValue()).compareTo(new BigDecimal("3.99")) < 0;
    }

    private boolean matchesCategory(Ad ad, SearchParameters parameters) {
        // Without search parameters no ad matches, so pickEmbeddedTopAd returns null.
        if (parameters == null) {
            return false;
        }

        // Category "0" means every category. There, ads qualify only when a keyword is present,
        // whatever their own category.
        if (parameters.getCategoryId().equals("0")) {
            return !parameters.getKeyword().isEmpty();
        } else {
            return ((Category) categories.getCategory(ad.getCategoryId())).equalsOrHasParent(parameters.getCategoryId());
        }
    }
}
