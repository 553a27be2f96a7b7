/*
 * Picks the active ad with the fewest views. When ads arrive from the repository, it refreshes
 * each active ad through AdDetailsLoader and counts the success and failure callbacks. Once all
 * have answered, it hands getBestAd to the listener.
 */
package com.ebay.app.home;

import com.ebay.app.common.adDetails.AdDetailsLoader;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.myAds.repositories.MyAdsRepository;

import java.util.List;

public class HomeAdsLoader extends AbstractHomeAdsLoader implements AdDetailsLoader.Callback2 {

    private AdDetailsLoader adDetailsManager;
    private int loadedCount = 0;
    private int totalCount =0;

    HomeAdsLoader(AdDetailsLoader manager, MyAdsRepository repo) {
        super(repo);
        adDetailsManager = manager;
    }

    public HomeAdsLoader() {
        this(new AdDetailsLoader(), MyAdsRepository.getInstance());
    }

    @Override
    protected boolean isBetterCandidate(Ad ad){
        // An ad is accepted only with strictly fewer views than the current best, so among equal
        // counts the first one scanned stays.
        return  (bestAd == null || bestAd.getAdViewCountAsInt() > ad.getAdViewCountAsInt() );
    }

    @Override
    public void onDeliverAdsList(List<Ad> list, boolean isFromCache) {
        stopLoading();
        List<Ad> ads = filterActive(list);
        AdsListener listener = listenerRef.get();
        if(!ads.isEmpty()){
            // totalCount is the number of refreshes requested. Each onAdLoaded or onAdLoadFailed
            // adds one to loadedCount, and the listener is told only when the two match.
            totalCount = ads.size();
            for(int i = 0; i < totalCount; i++){
                Ad ad = ads.get(i);
                adDetailsManager.refreshAd(ad, this);
            }
        }else if(listener != null){
            listener.onNoAds();
        }

    }

    @Override
    public void onAdLoaded(Ad ad) {
        loadedCount++;
        if(loadedCount == totalCount){
            AdsListener listener = listenerRef.get();
            if(listener != null){
                listener.onBestAdFound(getBestAd());
            }
        }
    }

    @Override
    public void onAdLoadFailed(ApiError apiError) {
        loadedCount++;
        if(loadedCount == totalCount){
            AdsListener listener = listenerRef.get();
            if(listener != null){
                listener.onBestAdFound(getBestAd());
            }
        }
    }
}
