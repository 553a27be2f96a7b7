package com.ebay.app.common.profile;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.myAds.deletion.DeleteAdRequest;

import java.util.List;

/**
 * Wrapper for single ad.  This class does not make any server calls.
 */
public class SingleAdRepository extends AdRepository {

    /**
     * Used to create a SingleAdRepository from an existing Ad
     *
     * @param ad The ad to show
     */
    public SingleAdRepository(Ad ad) {
        // Gets its own empty queue; no task is ever created for it.
        super(new TaskQueue());
        // The only ad, set at construction; this class never changes the cache afterwards.
        mAdCache.add(ad);
    }

    /**
     * Both flags are ignored, and the stored ad is delivered without any request.
     */
    @Override
    public void getAds(boolean showProgress, boolean showNoNetworkMessaging) {
        // The ad has already been loaded, so deliver it
        deliverAdsList(false);
    }

    @Override
    protected TrackedRunnable createGetAdsTask(int pageNum, int numResults) {
        // Every task factory and mutation throws here, so callers must not page through, edit or
        // delete from a single-ad repository.
        throw new UnsupportedOperationException();
    }

    @Override
    public void addAd(Ad ad) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected TrackedRunnable createAddTask(Ad ad) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateAd(Ad ad) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected TrackedRunnable createUpdateTask(Ad ad) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteAd(Ad ad) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteAdsAfterDelay(List<Ad> adsToDelete, long delayMillis) {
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
    protected TrackedRunnable createDeleteTask(Ad ad, int adPos, DeleteAdRequest request) {
        throw new UnsupportedOperationException();
    }
}
