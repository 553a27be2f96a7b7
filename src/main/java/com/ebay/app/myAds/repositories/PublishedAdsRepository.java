/*
 * Gives a view of the user's ads without those still uploading, reading the MyAdsRepository cache
 * on each call and returning a new list in cache order. A single shared instance is created lazily
 * under the class lock, and the package-private constructor accepts any MyAdsRepository.
 */
package com.ebay.app.myAds.repositories;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.AdRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishedAdsRepository {
    private final Map<AdRepository.AdRepositoryUpdateListener, AdRepository.AdRepositoryUpdateListener> adStatusMap;
    private static PublishedAdsRepository instance;

    private final MyAdsRepository cache;

    PublishedAdsRepository(MyAdsRepository cache) {
        this.cache = cache;
        adStatusMap = new HashMap<>();
    }

    private PublishedAdsRepository() {
        this(MyAdsRepository.getInstance());
    }

    public static synchronized PublishedAdsRepository getInstance() {
        if (instance == null) {
            instance = new PublishedAdsRepository();
        }
        return instance;
    }

    public List<Ad> getPublishedAds() {
        List<Ad> allMyAds = cache.getCachedAds();

        // Leave out the ads that are still uploading.
        return filterOutUploading(allMyAds);
    }

    /**
     * Builds a fresh list, so adding to or removing from the result does not change the cache.
     */
    private List<Ad> filterOutUploading(List<Ad> allMyAds) {
        List<Ad> publishedAds = new ArrayList<>();
        for (Ad ad : allMyAds) {
            if (!ad.isUploading()) {
                publishedAds.add(ad);
            }
        }
        return publishedAds;
    }
}
