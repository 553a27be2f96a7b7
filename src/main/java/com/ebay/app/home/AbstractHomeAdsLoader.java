/*
 * Finds one best active ad among the ads held by a MyAdsRepository and hands it to a weakly held
 * AdsListener. loadBestAd first tries the repository's cached ads. When none qualifies, it
 * registers itself with the repository and asks it for ads, and the answer comes back through the
 * repository callbacks handled here and in subclasses. Subclasses decide what counts as best
 * through isBetterCandidate, and the chosen ad is kept in bestAd once found. A repository error
 * unregisters the loader and reports no ads.
 */
package com.ebay.app.home;

import android.os.Bundle;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.ApiView;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.myAds.repositories.MyAdsRepository;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractHomeAdsLoader implements AdRepository.AdRepositoryUpdateListener, ApiView {

    private MyAdsRepository adsRepository;

    /**
     * Held weakly so the loader does not keep its listener alive; callbacks are skipped once the
     * listener is collected or when none was set.
     */
    WeakReference<AdsListener> listenerRef =  new WeakReference(null);

    Ad bestAd = null;


    AbstractHomeAdsLoader(MyAdsRepository repository) {
        adsRepository = repository;
    }

    public void setListener(AdsListener listener){
        listenerRef = new WeakReference(listener);
    }

    public void stopObserving() {
        stopLoading();
    }

    public void stopListening(){
        stopLoading();
    }

    @Override
    public void triggerAnalyticsPageViewOrEvent(Bundle bundle) {
    }

    public void loadBestAd() {
        Ad ad = getBestAd();
        if (ad != null) {
            AdsListener listener = listenerRef.get();
            if (listener != null) {
                listener.onBestAdFound(ad);
            }
        } else {
            startLoading();
        }
    }

    public Ad getBestAd() {
        if(bestAd == null) {
            // Scans only active ads and keeps each ad that isBetterCandidate accepts, so the last
            // accepted ad wins. With HomeAdsLoader's fewest-views rule, view counts 10, 4, 7 give
            // 10, then 4, and 7 is rejected. A found ad is never rescanned, and with no active ads
            // bestAd stays null.
            List<Ad> ads = filterActive(getAdsRepository().getCachedAds());
            int count = ads.size();
            for (int i=0; i < count; i++) {
                Ad ad = ads.get(i);
                if (isBetterCandidate(ad)) {
                    bestAd = ad;
                }
            }
        }
        return bestAd;
    }

    /**
     * Returns the index of the best ad, or -1 if the best ad can not be found in the cache
     */
    public int getBestAdIndex() {
        Ad ad = getBestAd();
        if(ad != null) {
            // The index is taken in the full cached list, not the filtered one, and indexOf also
            // yields -1 if the ad is no longer cached.
            return getAdsRepository().getCachedAds().indexOf(ad);
        } else {
            return -1;
        }
    }

    List<Ad> filterActive(List<Ad> ads){
        List<Ad> filteredAds = new ArrayList<>();
        for(Ad ad : ads){
            if(ad.isActive()){
                filteredAds.add(ad);
            }
        }
        return filteredAds;
    }

    private void startLoading() {
        AdRepository repo = getAdsRepository();
        repo.addAdUpdatedListener(this);
        repo.addNetworkStatusListener(this);
        repo.getAds(false, false);

    }

    void stopLoading() {
        AdRepository repo = getAdsRepository();
        repo.removeAdUpdatedListener(this);
        repo.removeNetworkStatusListener(this);
    }

    @Override
    public void onAdUpdated(Ad ad) {

    }

    @Override
    public void onAdAdded(int index, Ad ad) {

    }

    @Override
    public void onAdRemoved(Ad ad) {

    }

    protected abstract boolean isBetterCandidate(Ad ad);

    private MyAdsRepository getAdsRepository() {
        return adsRepository;
    }


    @Override
    public void onCapiError(ApiError error) {
        stopLoading();
        AdsListener listener = listenerRef.get();
        if(listener != null){
            listener.onNoAds();
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }


    public interface AdsListener {
        void onNoAds();

        void onBestAdFound(Ad ad);
    }
}
