/*
 * Defines what a watchlist backend offers: paged fetching, adding, removing and a watched check,
 * with results reported asynchronously through the two callback types below.
 */
package com.ebay.app.favorites.data.managers;

import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.errors.ApiError;

public interface WatchlistManager {

    void fetchAds(int start, int pageSize, AdsCallback callback);
    void addAd(Ad ad, ActionCallback callback);
    void removeAd(Ad ad, ActionCallback callback);

    boolean isWatched(Ad ad);

    interface ActionCallback {
        void onAdSuccess(Ad ad);
        void onAdFailed(Ad ad, ApiError e);
    }

    interface AdsCallback {
        void onAdsLoaded(AdList ads);
        void onAdsFailed(ApiError e);
    }

}
