package com.ebay.app.favorites.data.managers;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.userAccount.UserAccountManager;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Watchlist manager for network access.
 */
class RemoteWatchlistManager implements WatchlistManager {

    private ApiService adApi;
    private UserAccountManager userAccount;

    RemoteWatchlistManager(UserAccountManager userAccount) {
        this(userAccount, ApiRepositoryImpl.getDefault());
    }

    /**
     * Lets a different ApiService be supplied instead of the default repository.
     */
    RemoteWatchlistManager(UserAccountManager userAccount, ApiService adApi) {
        this.userAccount = userAccount;
        this.adApi = adApi;
    }

    @Override
    public void addAd(final Ad ad, final ActionCallback callback) {
        // On success and on failure the callback receives the same Ad that was passed in.
        adApi.addAdToUsersFavorites(getUserKey(), ad.getId()).enqueue(new SimpleApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                callback.onAdSuccess(ad);
            }

            @Override
            public void onFail(ApiError e) {
                callback.onAdFailed(ad, e);
            }
        });
    }

    @Override
    public void removeAd(final Ad ad, final ActionCallback callback) {
        adApi.deleteAdFromUsersFavorites(getUserKey(), ad.getId()).enqueue(new SimpleApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                callback.onAdSuccess(ad);
            }

            @Override
            public void onFail(ApiError e) {
                callback.onAdFailed(ad, e);
            }
        });
    }

    @Override
    public boolean isWatched(Ad ad) {
        return false;
    }

    @Override
    public void fetchAds(final int start, final int pageSize, final AdsCallback callback) {
        SimpleApiCallback<AdList> apiCallback = new SimpleApiCallback<AdList>() {
            // Set in onResponse before super.onResponse dispatches to onSuccess, so it is
            // available there. It is null if the header is absent.
            String correlationId;

            @Override
            public void onSuccess(AdList result) {
                result.setCorrelationIdOnSelfAndAllAds(correlationId);
                // Runs before the callback, so listeners only see the clamped total.
                clampTotalAds(result, start, pageSize);
                callback.onAdsLoaded(result);
            }

            @Override
            public void onResponse(Call<AdList> call, Response<AdList> response) {
                correlationId = response.headers().get("X-EBay-CAPI-Request-Correlation-Id");
                super.onResponse(call, response);
            }

            @Override
            public void onFail(ApiError e) {
                callback.onAdsFailed(e);
            }
        };

        adApi.getUsersFavoritesWithAttributes(getUserKey(), start, pageSize).enqueue(apiCallback);
    }

    /**
     * Clamps "total ads" to the size of the ads returned if the number of ads received on the
     * first page is lower than requested, so that pagination does not go beyond the ads the
     * backend actually returns.
     * This might report the wrong count in some rare cases.
     *
     * @param result The watchlist received from API
     * @param start relative startposition
     * @param pageSize request page size, which might not match what the backend responded with.
     */
    private void clampTotalAds(AdList result, int start, int pageSize) {
        // Applied to the first page only. With pageSize 20 and total 50, receiving 12 ads sets the
        // total to 12. If the total is already 12 or less, it is unchanged.
        if (result.getAdList() != null && start == 0) {
            int resultSize = result.getAdList().size();
            if (resultSize < pageSize && resultSize < result.getTotalAds()) {
                result.setTotalAds(resultSize);
            }
        }
    }

    /**
     * Uses the user id when multi-ad config is enabled, otherwise the logged-in username.
     */
    private String getUserKey() {
        return AppConfig.instanceOf().isAdMultiEnabled()
                ? userAccount.getUserId()
                : userAccount.getLoggedInUsername();
    }
}
