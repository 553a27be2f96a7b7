/*
 * Flags ads by recording the ad id in a local store and reporting the flag to the API. The local
 * record is written before the request is sent, and it is removed again if the request fails. All
 * store writes run on one single-thread executor, so the rollback always runs after the earlier
 * save for the same call.
 */
package com.ebay.app.flagAds;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.ApiCallback;
import com.ebay.app.flagAds.database.FlaggedAdsStore;
import com.ebay.app.flagAds.models.raw.RawFlagAdBody;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FlagAdManager {
    private ApiService api;

    // Runs the local flagged-ad store writes off the calling thread.
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private FlagAdManager(ApiService api) {
        this.api = api;
    }

    public FlagAdManager() {
        this(ApiRepositoryImpl.getDefault());
    }

    /**
     * Reads the store on the caller's thread, so it may run before a save queued by flagAd has
     * finished.
     */
    public boolean isAdFlagged(String adId) {
        return new FlaggedAdsStore().isFlagged(adId);
    }

    public void flagAd(final String adId, String category, String description, String email, final ApiCallback<Void> callback) {
        // The record is queued before the request, so the ad reads as flagged while the call is
        // still in flight.
        saveFlaggedAd(adId);

        api.flagAd(adId, new RawFlagAdBody(description, category, email)).enqueue(new SimpleApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(ApiError apiError) {
                // On failure the local record is rolled back before the caller hears of the error.
                // On success the caller's onSuccess receives the response data unchanged.
                removeFlaggedAd(adId);
                callback.onError(apiError);
            }
        });
    }

    private void saveFlaggedAd(final String adId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                new FlaggedAdsStore().flagAd(adId);
            }
        });
    }

    private void removeFlaggedAd(final String adId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                new FlaggedAdsStore().unflagAd(adId);
            }
        });
    }
}
