/*
 * Sends one post or edit request synchronously and turns the response into a PostAdUploadResult.
 * uploadAd tracks the attempt, builds the call through PostAdRequestFactory and executes it,
 * blocking the calling thread. Any IOException is replaced with an unavailable-service response,
 * so it is not thrown. On success the returned ad may be switched from payable to pending, the
 * sticky listing-fee event is cleared, analytics are sent, the payable id is stored and shared
 * temp images are cleared. On failure the error is mapped to an ApiError, tracked and reported to
 * crash tracking with the ad's JSON. Both paths invalidate pending feature purchases for the ad.
 */
package com.ebay.app.postAd.transmission;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.HttpErrorMapper;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.analytics.CrashReportingTracker;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.TempImageDirs;
import com.ebay.app.featurePurchase.repositories.PurchasableFeatureRepository;
import com.ebay.app.postAd.events.PendingPostListingFeeEvent;
import com.ebay.core.logging.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Sends a post or edit request and turns the response into a PostAdUploadResult, updating analytics,
 * pending purchases and stored ids.
 */
public class PostAdUploader {
    private final PurchasableFeatureRepository featureRepository;

    private static final String logTag = Logger.tagFor(PostAdService.class);
    private final PostAdAnalytics adTracker;
    private final PostAdRequestFactory uploadApi;
    private final EventBus eventBus;

    public PostAdUploader() {
        this(new PostAdAnalytics(),
                new PostAdRequestFactory(),
                PurchasableFeatureRepository.getInstance(),
                EventBus.getDefault());
    }

    public PostAdUploader(PostAdAnalytics adTracker, PostAdRequestFactory uploadApi,
                          PurchasableFeatureRepository featureRepository,
                          EventBus eventBus) {
        this.adTracker = adTracker;
        this.uploadApi = uploadApi;
        this.featureRepository = featureRepository;
        this.eventBus = eventBus;
    }

    /**
     * Attempt to post or edit an ad on the server.
     */
    PostAdUploadResult uploadAd(PostAdEvent upload) {
        Logger.logDebug(logTag, "Posting ad to server " + upload);

        Ad ad = upload.getAd();

        Response<Ad> resp;
        adTracker.sendAdAttempt(ad);
        // A non-empty id means an edit: id "123" is an edit, while a null or "" id is a new post.
        boolean isEditing = !TextUtils.isEmpty(upload.getAd().getId());

        try {
            Call<Ad> adPost = uploadApi.createPostCall(upload);
            resp = adPost.execute();
        } catch (IOException e) {
            Logger.logError(logTag, "Exception posting ad " + e);
            //any I/O error is replaced with an unavailable-service response
            resp = HttpErrorMapper.unavailableResponse();
        }

        if (resp.isSuccessful()) {
            // The optional-attribute count comes from the ad that was sent, not from the response
            // body.
            return handleSuccessResponse(resp, isEditing, ad.getOptionalAttributesCount());
        } else {
            return handleErrorResponse(resp, upload.getAd(), isEditing);
        }
    }

    private PostAdUploadResult handleErrorResponse(Response<Ad> resp, Ad failedAd, boolean isEditing) {
        Logger.logError(logTag, "Error posting ad " + resp.errorBody());
        ApiError error = HttpErrorMapper.toApiError(resp);
        adTracker.sendAdFailure(failedAd, isEditing, error.getMessage());
        // Runs before the crash report, so purchase state is cleared even if building the report
        // fails.
        clearPendingPurchase(failedAd);
        String adJson;
        // If Gson throws, toString keeps the crash report carrying the ad.
        try {
            Gson gson = new GsonBuilder().create();
            adJson = gson.toJson(failedAd);
        } catch (Exception parseError) {
            adJson = failedAd.toString();
        }
        CrashReportingTracker.INSTANCE.logException(new Throwable("Post Api Error: " +
                error.getMessage() + " : " + adJson));
        return new PostAdUploadResult(error);
    }

    private PostAdUploadResult handleSuccessResponse(Response<Ad> resp, boolean isEditing, int optionalAttributesCount) {
        Ad newAd = resp.body();

        // A payable ad becomes pending unless a listing fee event is waiting
        PendingPostListingFeeEvent listingFeeEvent = eventBus.getStickyEvent(PendingPostListingFeeEvent.class);
        // A PAYABLE response becomes PENDING only when promotion is allowed and no listing-fee
        // sticky event exists; a null body skips this.
        if (newAd != null
                && AppConfig.instanceOf().isAdPromotionAllowed()
                && newAd.getStatus() == Ad.AdStatus.PAYABLE
                && listingFeeEvent == null) {
            newAd.setStatus(Ad.AdStatus.PENDING);
        }
        // Clean up any event that might be in it from a previous posting
        eventBus.removeStickyEvent(PendingPostListingFeeEvent.class);
        adTracker.sendAdSuccess(newAd, isEditing, optionalAttributesCount);
        adTracker.sendVipPhoneNumberShown(newAd);
        storeLastPayableAdId(newAd);
        clearPendingPurchase(newAd);
        TempImageDirs.clearShareTmpImages();

        // isEditing is passed on as isUpdate, so callers can tell an edit from a new post.
        return new PostAdUploadResult(newAd, isEditing);
    }

    private void clearPendingPurchase(Ad ad) {
        // A null ad or an empty id skips the invalidate call entirely.
        String adId = ad != null ? ad.getId() : null;
        if (!TextUtils.isEmpty(adId)) {
            // Any pending purchase is now cleared
            featureRepository.invalidate(adId);
        }
    }

    private void storeLastPayableAdId(Ad ad) {
        if (ad != null && ad.isPayable() && !TextUtils.isEmpty(ad.getId())) {
            // Saved under "lastPostedPayableAdId"; apply writes to disk asynchronously, and each
            // call overwrites the previous id.
            SharedPreferences sharedPreferences = AppInstance.getInstance().getSharedPreferences("PostedAdData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("lastPostedPayableAdId", ad.getId());
            editor.apply();
        }
    }
}
